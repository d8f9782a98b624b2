/*
 * Stand-in for the maker's suite utilities (com.beldetia.markushsuite.util), which cannot be had:
 * file and folder choosers built on the platform's FileChooserBuilder.
 */
package com.beldetia.markushsuite.util;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

public final class FileChooserUtils {

    public static final String USER_HOME = System.getProperty("user.home");

    private FileChooserUtils() {
    }

    /**
     * A chooser of files with the given filters and the "All Files" filter.
     */
    public static FileChooserBuilder newFileChooserBuilder(Class<?> type, String title, String approveText,
            File defaultDir, List<FileFilter> filters) {
        return newFileChooserBuilder(type, title, approveText, defaultDir, filters, true);
    }

    public static FileChooserBuilder newFileChooserBuilder(Class<?> type, String title, String approveText,
            File defaultDir, List<FileFilter> filters, boolean acceptAllFilter) {
        FileChooserBuilder builder = new FileChooserBuilder(type)
                .setTitle(title)
                .setApproveText(approveText)
                .setDefaultWorkingDirectory(defaultDir)
                .setFilesOnly(true)
                .setAcceptAllFileFilterUsed(acceptAllFilter);
        if (filters != null) {
            filters.forEach(builder::addFileFilter);
            if (!filters.isEmpty()) {
                builder.setFileFilter(filters.get(0));
            }
        }
        return builder;
    }

    public static FileChooserBuilder newFolderChooserBuilder(Class<?> type, String title, String approveText, File defaultDir) {
        return new FileChooserBuilder(type)
                .setTitle(title)
                .setApproveText(approveText)
                .setDefaultWorkingDirectory(defaultDir)
                .forceUseOfDefaultWorkingDirectory(true)
                .setDirectoriesOnly(true);
    }

    /**
     * @return the chosen file, or null when the dialog is cancelled
     */
    public static File showOpenDialog(FileChooserBuilder builder, Component parent) {
        JFileChooser chooser = builder.createFileChooser();
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * @return the chosen file, or null when the dialog is cancelled
     */
    public static File showSaveDialog(FileChooserBuilder builder, Component parent, String defaultFileName) {
        JFileChooser chooser = builder.createFileChooser();
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultFileName));
        return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}

/*
 * Turns parts of the user interface on or off according to the license. When Markush editing is
 * allowed, each listed configuration entry is recreated if it is missing. Otherwise the entries
 * are deleted from the NetBeans configuration filesystem, the main window title gets a mode
 * suffix, and hit-coloring validation is switched off. filter() is the only entry point. Both
 * modes walk the same path array, so a path added there is hidden in compounds mode and restored
 * in full mode.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.markush.hitcoloring.HitColoringController;
import com.beldetia.markush.hitcoloring.HitColoringOptions;

import java.awt.Frame;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.windows.WindowManager;

public class CuratorFeatureFilter {

    private static final Logger logger = Logger.getLogger(CuratorFeatureFilter.class.getName());

    /**
     * Paths are relative to the configuration root and cover action shadows, a template and an
     * options entry. On restore, a path with no extension becomes a folder and any other path
     * becomes a data file.
     */
    private static final String[] ENTRIES_TO_HIDE_FOR_COMPOUNDS_ONLY = {
            "Loaders/text/mrv/Actions/org-openide-actions-DeleteAction.shadow",
            "Loaders/text/mrv/Actions/org-openide-actions-RenameAction.shadow",
            "Loaders/text/mrv/Actions/com-beldetia-chemcurator-action-CreateCopyOfAction.shadow",
            "Loaders/text/mrv/Actions/com-beldetia-chemcurator-action-ExportMarkushAction.shadow",
            "Templates/ChemCurator/Markush.mrv",
            "OptionsDialog/Settings/Markush.instance",
    };

    private CuratorFeatureFilter() {
    }

    public static void filter() {
        // The choice is made on every call from the current base license key, and there is no
        // third mode.
        if (CuratorLicenseService.getInstance().isMarkushEditingSupported()) {
            initFullMode();
        } else {
            initCompoundsMode();
        }
    }

    private static void initFullMode() {
        Arrays.stream(ENTRIES_TO_HIDE_FOR_COMPOUNDS_ONLY).forEach(CuratorFeatureFilter::ensureFileSystemEntry);
    }

    private static void initCompoundsMode() {
        logger.info("Initializing 'Compounds Only' mode");
        Frame mainWindow = WindowManager.getDefault().getMainWindow();
        // The suffix is appended to whatever title is current, once per call in this mode.
        mainWindow.setTitle(mainWindow.getTitle() + " [Compounds Only Mode]");

        Arrays.stream(ENTRIES_TO_HIDE_FOR_COMPOUNDS_ONLY).forEach(CuratorFeatureFilter::removeFileSystemEntry);
        // Changes the shared hit-coloring options returned by getCommonOptions, so every user of
        // those common options sees the new mode.
        HitColoringController.getCommonOptions().setValidationMode(HitColoringOptions.ValidationMode.NO_VALIDATION);
    }

    /**
     * An absent entry is not an error and is still logged as removed. An IOException is logged at
     * WARNING and swallowed, so one failing path does not stop the loop over the others.
     */
    private static void removeFileSystemEntry(String path) {
        try {
            FileObject configRoot = FileUtil.getConfigRoot();
            FileObject entry = configRoot.getFileObject(path);
            if (entry != null) {
                entry.delete();
            }
            logger.log(Level.FINE, "Entry removed: {0}", path);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot remove entry: {0}", path);
        }
    }

    /**
     * Does nothing for entries that already exist. For a missing entry, its parent folders are
     * built first. For example, "OptionsDialog/Settings/Markush.instance" has the extension
     * "instance", so a data file Markush.instance is created under OptionsDialog/Settings.
     * Failures are logged and swallowed, like in removal.
     */
    private static void ensureFileSystemEntry(String path) {
        try {
            FileObject configRoot = FileUtil.getConfigRoot();
            FileObject entry = configRoot.getFileObject(path);
            if (entry == null) {
                FileObject parent = createParents(FilenameUtils.getPathNoEndSeparator(path));
                if (FilenameUtils.getExtension(path).isEmpty()) {
                    parent.createFolder(FilenameUtils.getName(path));
                } else {
                    parent.createData(FilenameUtils.getName(path));
                }
                logger.log(Level.FINE, "Entry ensured: {0}", path);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot revert entry: {0}", path);
        }
    }

    /**
     * Returns the folder at path, creating absent ancestors top-down through recursion. Recursion
     * stops at the first ancestor that already exists under the configuration root.
     */
    private static FileObject createParents(String path) throws IOException {
        FileObject configRoot = FileUtil.getConfigRoot();
        FileObject entry = configRoot.getFileObject(path);
        if (entry != null) {
            return entry;
        }

        String parentPath = FilenameUtils.getPathNoEndSeparator(path);
        entry = createParents(parentPath);

        return entry.createFolder(FilenameUtils.getBaseName(path));
    }

}

/*
 * Collects two paths for importing a project from a ZIP archive: the archive to read and the
 * folder for the project. Each path sits in a text field next to a browse button. The button opens
 * a file or folder chooser and writes the chosen path back into the field, and a cancelled chooser
 * leaves the field unchanged. The getters return the raw field text, so a caller gets whatever was
 * typed or chosen, unchecked and possibly empty.
 */
package com.beldetia.chemcurator.view;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.action.ExportProjectAction;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

/**
 * Panel for choosing the ZIP file to import, and project location
 */
public class ZipImportPanel extends javax.swing.JPanel {

    private JButton browseProjectLocationButton;
    private JButton browseZipFileButton;
    private JLabel projectLocationLabel;
    private JTextField projectLocationTextField;
    private JLabel zipFileLabel;
    private JTextField zipFileTextField;

    public ZipImportPanel() {
        initComponents();
    }

    /**
     * Returns the field text exactly as it stands, without trimming or checking whether the folder
     * exists.
     */
    public String getProjectLocation() {
        return projectLocationTextField.getText();
    }

    /**
     * Returns the ZIP path text as typed or chosen, which may be the initial bundle text if the
     * user changed nothing.
     */
    public String getZipFile() {
        return zipFileTextField.getText();
    }

    private void initComponents() {
        zipFileLabel = new JLabel();
        projectLocationLabel = new JLabel();
        zipFileTextField = new JTextField();
        projectLocationTextField = new JTextField();
        browseZipFileButton = new JButton();
        browseProjectLocationButton = new JButton();

        // Minimum and preferred size are both 500 by 75 pixels.
        setMinimumSize(new Dimension(500, 75));
        setName(""); // NOI18N
        setPreferredSize(new Dimension(500, 75));

        // Mnemonics.setLocalizedText takes a mnemonic marked with an ampersand in the bundle text,
        // applies it to the label and strips the marker from the shown text.
        org.openide.awt.Mnemonics.setLocalizedText(zipFileLabel, NbBundle.getMessage(ZipImportPanel.class, "ZipImportPanel.zipFileLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(projectLocationLabel, NbBundle.getMessage(ZipImportPanel.class, "ZipImportPanel.projectLocationLabel.text")); // NOI18N

        zipFileTextField.setText(NbBundle.getMessage(ZipImportPanel.class, "ZipImportPanel.zipFileTextField.text")); // NOI18N

        // The location field starts at the default save location from preferences, so the folder
        // chooser opens there when that folder exists.
        projectLocationTextField.setText(CuratorPreferences.getDefaultSaveLocation());

        org.openide.awt.Mnemonics.setLocalizedText(browseZipFileButton, NbBundle.getMessage(ZipImportPanel.class, "ZipImportPanel.browseZipFileButton.text")); // NOI18N
        // Both browse buttons prefer the same 90 by 22 pixels, which keeps the button column even.
        browseZipFileButton.setPreferredSize(new Dimension(90, 22));
        browseZipFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseZipFileButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(browseProjectLocationButton, NbBundle.getMessage(ZipImportPanel.class, "ZipImportPanel.browseProjectLocationButton.text")); // NOI18N
        browseProjectLocationButton.setPreferredSize(new Dimension(90, 22));
        browseProjectLocationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseProjectLocationButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Columns run left to right: labels, text fields, then buttons, with 8-pixel outer margins
        // and unrelated gaps between them. The ZIP field may grow from 262 pixels up to
        // Short.MAX_VALUE, so extra width goes to the text-field column, while the buttons stay at
        // their preferred size.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(projectLocationLabel)
                                .addComponent(zipFileLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(zipFileTextField, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                                .addComponent(projectLocationTextField))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(browseZipFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(browseProjectLocationButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(8, 8, 8))
        );
        // Two rows, ZIP first and location second, each aligned on the text baseline. There is an
        // 8-pixel gap on top, an unrelated gap between the rows and no gap at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(zipFileLabel)
                                .addComponent(zipFileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(browseZipFileButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(projectLocationLabel)
                                .addComponent(projectLocationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(browseProjectLocationButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                )
        );
    }

    private void browseZipFileButtonActionPerformed(ActionEvent evt) {
        // Only .zip files are offered. The chooser starts at the default save location from
        // preferences rather than at the text already in the field.
        List<FileFilter> filters = new ArrayList<>();
        filters.add(new FileNameExtensionFilter("ZIP files", "zip"));
        String defaultSaveLocation = CuratorPreferences.getDefaultSaveLocation();
        FileChooserBuilder fileChooser = FileChooserUtils.newFileChooserBuilder(
                ExportProjectAction.class, "Import Project from ZIP", "Select",
                new File(defaultSaveLocation), filters, false
        );
        File zipFile = FileChooserUtils.showOpenDialog(fileChooser, this);
        // A null result means the chooser was cancelled, and the field keeps its text; otherwise
        // the absolute path of the chosen file replaces it.
        if (zipFile != null) {
            zipFileTextField.setText(zipFile.getAbsolutePath());
        }
    }

    private void browseProjectLocationButtonActionPerformed(ActionEvent evt) {
        File projectDir = new File(projectLocationTextField.getText());
        // The folder chooser starts at the folder typed in the field if it exists, and otherwise
        // at the user's home directory. For example, an empty field gives new File(""), whose
        // exists() returns false, so browsing starts at home.
        if (!projectDir.exists()) {
            projectDir = new File(FileChooserUtils.USER_HOME);
        }
        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(
                CuratorProject.class, "Select Project Location", "Select", 
                projectDir
        );
        File folder = FileChooserUtils.showOpenDialog(folderChooser, this);
        // A cancelled chooser returns null and leaves the field unchanged; otherwise the field
        // receives the chosen folder's path as returned by getPath.
        if (folder != null) {
            projectLocationTextField.setText(folder.getPath());
        }
    }

}

/*
 * Swing form for the demo wizard page, with the fixed demo project name and an editable location
 * field with a browse button. The location starts from the default save location preference, and
 * the user can type it or pick it through a folder chooser. getProjectLocation returns the raw
 * field text, which the wizard panel stores and validates. The constructor calls initComponents,
 * which builds and lays out every component once.
 */
package com.beldetia.chemcurator.project.demo;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

public class DemoProjectVisualPanel extends JPanel {

    private JLabel locationLabel;

    /**
     * Package-visible field holding the folder the demo is unpacked into; getProjectLocation reads
     * its text as typed, without trimming or checks.
     */
    JTextField projectLocation;

    /**
     * Package-visible field showing the demo folder name; it is disabled, so the user cannot
     * change the name.
     */
    JTextField projectName;

    private JLabel projectNameLabel;

    private JButton projectFolderButton;

    public DemoProjectVisualPanel() {
        initComponents();
        // Overwrites the bundle text set in initComponents, so the shown name matches the folder
        // that DemoProjectService unzips into.
        projectName.setText(DemoProjectService.DEMO_PROJECT_NAME);
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    /**
     * Creates the two labels, two fields and browse button, gives them localized text and
     * mnemonics, and arranges them in two rows with a GroupLayout.
     */
    private void initComponents() {

        projectNameLabel = new JLabel();
        projectName = new JTextField();
        locationLabel = new JLabel();
        projectLocation = new JTextField();
        projectFolderButton = new JButton();

        Mnemonics.setLocalizedText(projectNameLabel, NbBundle.getMessage(DemoProjectVisualPanel.class, "DemoProjectVisualPanel.projectNameLabel.text")); // NOI18N

        projectName.setColumns(30);
        projectName.setText(NbBundle.getMessage(DemoProjectVisualPanel.class, "DemoProjectVisualPanel.projectName.text")); // NOI18N
        // Disabled because the service and the validation both use the fixed DEMO_PROJECT_NAME
        // constant, not this field's text.
        projectName.setEnabled(false);
        projectName.setMinimumSize(new Dimension(100, 20));

        Mnemonics.setLocalizedText(locationLabel, NbBundle.getMessage(DemoProjectVisualPanel.class, "DemoProjectVisualPanel.locationLabel.text")); // NOI18N

        projectLocation.setColumns(30);
        // Prefilled from preferences so the user often only has to confirm the location.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());
        projectLocation.setMinimumSize(new Dimension(100, 20));

        Mnemonics.setLocalizedText(projectFolderButton, NbBundle.getMessage(DemoProjectVisualPanel.class, "DemoProjectVisualPanel.projectFolderButton.text")); // NOI18N
        projectFolderButton.setPreferredSize(new Dimension(90, 22));
        projectFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                projectFolderButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Three columns left to right: labels, then both fields at a preferred width of 283 that
        // can stretch to Short.MAX_VALUE, then the browse button at its preferred size; the zero
        // gaps keep the edges flush with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(locationLabel)
                                        .addComponent(projectNameLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(projectLocation, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                                        .addComponent(projectName, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(projectFolderButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0))
        );
        // Two baseline-aligned rows, the name row above the location row with its button; the
        // trailing container gap takes any extra height so the rows stay at the top.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(projectNameLabel)
                                        .addComponent(projectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(locationLabel)
                                        .addComponent(projectLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(projectFolderButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Opens a folder chooser that starts at the typed location; a chosen folder replaces the field
     * text, and a cancel (null result) leaves the field unchanged.
     */
    private void projectFolderButtonActionPerformed(ActionEvent evt) {
        File projectDir = new File(projectLocation.getText());

        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(
                CuratorProject.class,
                "Select Project Location",
                "Select",
                projectDir);
        File file = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());
        if (file != null) {
            projectLocation.setText(file.getPath());
        }
    }
}

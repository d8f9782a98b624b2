/*
 * Swing wizard page that collects a publication number, a language choice, a project name and a
 * location, and shows the resulting project folder read-only. Document listeners chain the fields:
 * editing the publication number overwrites the project name, and changing the name or the
 * location rebuilds the folder as location + separator + name. initComponents builds and lays out
 * the widgets from resource-bundle texts, and the constructor must run it before wiring the
 * listeners. The getters return the raw field texts for the wizard to read. The Google logo opens
 * the terms page, a double-click on the hint label fills in a fixed number, and a button opens the
 * annotation options.
 */
package com.beldetia.chemcurator.project.google;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileChooserBuilder;

public final class GooglePatentVisualPanel extends JPanel {

    /**
     * Page opened in the external browser when the logo is left-clicked.
     */
    private static final String GOOGLE_PATENTS_URL
            = "https://developers.google.com/patent-search/terms";

    /**
     * Created here rather than in initComponents; the constructor places it in the centre of
     * searchPanel.
     */
    private final JTextField publicationNumber = new JTextField();

    /**
     * These widgets are all assigned in initComponents, so they are null until that call has run.
     */
    private JButton annotationSettings;
    private JButton browseButton;
    private JLabel googleIconLabel;
    private JComboBox<String> langPref;
    private JLabel langPrefLabel;
    private JLabel locationLabel;
    private JTextField projectFolder;
    private JLabel projectFolderLabel;
    private JTextField projectLocation;
    private JTextField projectName;
    private JLabel projectNameLabel;
    private JLabel publicationNumberLabel;
    private JLabel searchHintLabel;
    private JPanel searchPanel;

    /**
     * initComponents sets the initial texts before any listener is attached, so the bundle
     * defaults for project name and folder remain until the first edit.
     */
    public GooglePatentVisualPanel() {
        initComponents();
        publicationNumberLabel.setLabelFor(publicationNumber);
        // Typing "US1" copies it into projectName, which in turn fires ProjectFolderUpdater, so
        // the folder becomes location + separator + "US1".
        publicationNumber.getDocument().addDocumentListener(new ProjectNameUpdater());
        searchPanel.add(publicationNumber, BorderLayout.CENTER);
        projectName.getDocument().addDocumentListener(new ProjectFolderUpdater());
        projectLocation.getDocument().addDocumentListener(new ProjectFolderUpdater());
    }

    /**
     * All three document events route to the same update, so the name always mirrors the full
     * current publication number.
     */
    private class ProjectNameUpdater implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateProjectNameText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateProjectNameText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateProjectNameText();
        }

    }

    /**
     * Shared by the name and location fields, so a change to either one recomputes the folder.
     */
    private class ProjectFolderUpdater implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateProjectFolderText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateProjectFolderText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateProjectFolderText();
        }

    }

    /**
     * Any name typed by hand is overwritten as soon as the publication number changes.
     */
    private void updateProjectNameText() {
        projectName.setText(publicationNumber.getText());
    }

    /**
     * Plain concatenation: location "/data" and name "US1" give "/data/US1"; an empty name leaves
     * a trailing separator.
     */
    private void updateProjectFolderText() {
        projectFolder.setText(
                projectLocation.getText() + File.separator + projectName.getText());
    }

    /**
     * The panel's name comes from the bundle on each call.
     */
    @Override
    public String getName() {
        return Bundle.GooglePatent_displayName();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        publicationNumberLabel = new JLabel();
        langPref = new JComboBox<>();
        projectNameLabel = new JLabel();
        locationLabel = new JLabel();
        projectFolderLabel = new JLabel();
        projectName = new JTextField();
        projectLocation = new JTextField();
        projectFolder = new JTextField();
        browseButton = new JButton();
        langPrefLabel = new JLabel();
        searchHintLabel = new JLabel();
        annotationSettings = new JButton();
        searchPanel = new JPanel();
        googleIconLabel = new JLabel();

        org.openide.awt.Mnemonics.setLocalizedText(publicationNumberLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.publicationNumberLabel.text")); // NOI18N
        publicationNumberLabel.setPreferredSize(new Dimension(91, 18));

        // GooglePatentProjectBuilder compares the chosen text to "Original", so these item strings
        // decide the download mode; the model selects the first item by default.
        langPref.setModel(new DefaultComboBoxModel<>(new String[] { "Original", "English" }));
        langPref.setPreferredSize(new Dimension(75, 23));

        projectNameLabel.setLabelFor(projectName);
        org.openide.awt.Mnemonics.setLocalizedText(projectNameLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.projectNameLabel.text")); // NOI18N

        locationLabel.setLabelFor(projectLocation);
        org.openide.awt.Mnemonics.setLocalizedText(locationLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.locationLabel.text")); // NOI18N

        projectFolderLabel.setLabelFor(projectFolder);
        org.openide.awt.Mnemonics.setLocalizedText(projectFolderLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.projectFolderLabel.text")); // NOI18N

        projectName.setText(org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.projectName.text")); // NOI18N

        // Starts from the saved default location, which the wizard iterator saves again from the
        // value entered here.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());

        // Read-only; only ProjectFolderUpdater changes its text after setup.
        projectFolder.setEditable(false);
        projectFolder.setText(org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.projectFolder.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(browseButton, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.browseButton.text")); // NOI18N
        browseButton.setPreferredSize(new Dimension(90, 22));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        langPrefLabel.setLabelFor(langPref);
        org.openide.awt.Mnemonics.setLocalizedText(langPrefLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.langPrefLabel.text")); // NOI18N

        searchHintLabel.setForeground(new Color(80, 80, 80));
        org.openide.awt.Mnemonics.setLocalizedText(searchHintLabel, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.searchHintLabel.text")); // NOI18N
        searchHintLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                searchHintLabelMouseClicked(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(annotationSettings, org.openide.util.NbBundle.getMessage(GooglePatentVisualPanel.class, "GooglePatentVisualPanel.annotationSettings.text")); // NOI18N
        annotationSettings.setPreferredSize(new Dimension(175, 23));
        annotationSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                annotationSettingsActionPerformed(evt);
            }
        });

        // BorderLayout lets the publication number field fill the panel's width when the
        // constructor adds it at the centre.
        searchPanel.setLayout(new BorderLayout());

        googleIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/chemcurator/project/google/powered_by_google.png"))); // NOI18N
        googleIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                googleIconLabelMouseClicked(evt);
            }
        });

        // Horizontally, a column of labels sits beside a column of fields with the browse button
        // at the right, and the annotation button and the logo are on their own rows; vertically,
        // the rows run number, hint, language, name, location, folder, then the button and the
        // logo.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(projectFolderLabel)
                            .addComponent(projectNameLabel)
                            .addComponent(locationLabel)
                            .addComponent(langPrefLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(publicationNumberLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(projectLocation, GroupLayout.Alignment.LEADING)
                            .addComponent(projectName, GroupLayout.Alignment.LEADING)
                            .addComponent(searchHintLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
                            .addComponent(langPref, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(projectFolder)
                            .addComponent(searchPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(googleIconLabel)))
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(publicationNumberLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)
                .addComponent(searchHintLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(langPref, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(langPrefLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(projectNameLabel)
                    .addComponent(projectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(locationLabel)
                    .addComponent(projectLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(projectFolderLabel)
                    .addComponent(projectFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 44, Short.MAX_VALUE)
                .addComponent(googleIconLabel)
                .addGap(0, 0, 0))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed

        // The chooser opens at whatever the location field currently holds.
        final File projectDir = new File(projectLocation.getText());
        final FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(
                CuratorProject.class, "Select Project Location", "Select", projectDir);
        final File file = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());
        // A cancelled dialog returns null and leaves the location unchanged; a chosen folder sets
        // the text, which fires ProjectFolderUpdater.
        if (file != null) {
            projectLocation.setText(file.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    private void annotationSettingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_annotationSettingsActionPerformed
        // Opens the options panel selected by this id string.
        CuratorPreferences.openOptionsPanel("DocumentAnnotationOptions");
    }//GEN-LAST:event_annotationSettingsActionPerformed

    private void googleIconLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_googleIconLabelMouseClicked
        // Only left clicks react; a malformed URL is logged at INFO level instead of being shown
        // to the user.
        if (SwingUtilities.isLeftMouseButton(evt)) {
            try {
                HtmlBrowser.URLDisplayer.getDefault().showURLExternal(new URL(GOOGLE_PATENTS_URL));
            } catch (MalformedURLException ex) {
                Logger.getLogger(GooglePatentVisualPanel.class.getName())
                        .log(Level.INFO, ex.getMessage(), ex);
            }
        }
    }//GEN-LAST:event_googleIconLabelMouseClicked

    private void searchHintLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_searchHintLabelMouseClicked
        // Needs a double left-click; setting the text fires ProjectNameUpdater as typing would.
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
            publicationNumber.setText("US6756383");
        }
    }//GEN-LAST:event_searchHintLabelMouseClicked

    /**
     * Returns raw text without trimming or validation; it may be empty.
     */
    public String getPatentNumber() {
        return publicationNumber.getText();
    }

    /**
     * Returns the derived folder text, not a path checked to exist.
     */
    public String getProjectFolder() {
        return projectFolder.getText();
    }

    public String getLangPref() {
        // The cast holds because the model contains only Strings.
        return (String)langPref.getSelectedItem();
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    public String getProjectName() {
        return projectName.getText();
    }

}

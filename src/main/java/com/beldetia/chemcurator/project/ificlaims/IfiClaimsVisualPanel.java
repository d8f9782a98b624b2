/*
 * Builds the form for an IFI CLAIMS patent project: a patent search field, project name, location,
 * a derived project folder, and buttons for browsing and opening two options panels. A
 * PatentSearchComboBox backed by the IFI CLAIMS search provider goes into searchPanel. Typing in
 * its editor copies the text into the project name. Any change to the name or location recomputes
 * the read-only project folder as location plus separator plus name. The getters expose the
 * current field texts for the wizard to read.
 */
package com.beldetia.chemcurator.project.ificlaims;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.patent.PatentSearchComboBox;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsSearchProvider;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

public final class IfiClaimsVisualPanel extends JPanel {

    /**
     * Built in the constructor after initComponents, because the generated layout holds only the
     * empty searchPanel it is placed in.
     */
    private final PatentSearchComboBox searchComboBox;

    public IfiClaimsVisualPanel() {
        // This must run first, since the labels, text fields and searchPanel used below are
        // created here.
        initComponents();

        // The service credentials are read once from the preferences, when the panel is built.
        String serverUrl = CuratorPreferences.getProperty("ificlaims.server.url");
        String username = CuratorPreferences.getProperty("ificlaims.server.username");
        String password = CuratorPreferences.getPasswordProperty("ificlaims.server.password");
        searchComboBox = new PatentSearchComboBox(new IfiClaimsSearchProvider(serverUrl, username, password));
        publicationNumberLabel.setLabelFor(searchComboBox);
        // The document listener is attached to the editor's text document, so each keystroke in
        // the search field updates the project name. The cast assumes the editor component is a
        // JTextComponent.
        Document doc = ((JTextComponent) searchComboBox.getEditor().getEditorComponent()).getDocument();
        doc.addDocumentListener(new ProjectNameUpdater());
        searchPanel.add(searchComboBox, BorderLayout.CENTER);

        // The listeners are attached only after initComponents has set the initial texts, so those
        // initial values do not trigger a recompute.
        projectName.getDocument().addDocumentListener(new ProjectFolderUpdater());
        projectLocation.getDocument().addDocumentListener(new ProjectFolderUpdater());
    }

    /**
     * Reacts to every kind of edit in the search field the same way: by copying its text into the
     * project name.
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
     * Recomputes the project folder after any edit to the name or location field.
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
     * Setting projectName already fires its ProjectFolderUpdater, and the explicit call then
     * recomputes the same folder text.
     */
    private void updateProjectNameText() {
        projectName.setText(searchComboBox.getText());
        updateProjectFolderText();
    }

    private void updateProjectFolderText() {
        // Plain string joining, with no normalization. Location "/home/u/projects" and name
        // "US-123" give "/home/u/projects/US-123"; an empty name leaves a trailing separator.
        projectFolder.setText(projectLocation.getText() + File.separator + projectName.getText());
    }

    /**
     * Overridden so the step title always comes from the bundle, whatever setName was given.
     */
    @Override
    public String getName() {
        return Bundle.IfiClaims_displayName();
    }

    /**
     * Returns the search text exactly as typed; no trimming or case change is done here.
     */
    public String getPatentNumber() {
        return searchComboBox.getText();
    }

    /**
     * Returns the derived folder text, which the user cannot edit.
     */
    public String getProjectFolder() {
        return projectFolder.getText();
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    public String getProjectName() {
        return projectName.getText();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        publicationNumberLabel = new JLabel();
        projectNameLabel = new JLabel();
        locationLabel = new JLabel();
        projectFolderLabel = new JLabel();
        projectName = new JTextField();
        projectLocation = new JTextField();
        projectFolder = new JTextField();
        browseButton = new JButton();
        searchHintLabel = new JLabel();
        connectionSettings = new JButton();
        annotationSettings = new JButton();
        searchPanel = new JPanel();

        Mnemonics.setLocalizedText(publicationNumberLabel, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.publicationNumberLabel.text")); // NOI18N
        // A fixed preferred size keeps the label column aligned, because the search combo box sits
        // in a panel rather than next to the label directly.
        publicationNumberLabel.setPreferredSize(new Dimension(91, 18));

        projectNameLabel.setLabelFor(projectName);
        Mnemonics.setLocalizedText(projectNameLabel, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.projectNameLabel.text")); // NOI18N

        locationLabel.setLabelFor(projectLocation);
        Mnemonics.setLocalizedText(locationLabel, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.locationLabel.text")); // NOI18N

        projectFolderLabel.setLabelFor(projectFolder);
        Mnemonics.setLocalizedText(projectFolderLabel, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.projectFolderLabel.text")); // NOI18N

        // The initial name comes from the bundle, not from the empty search field.
        projectName.setText(NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.projectName.text")); // NOI18N

        // Starts at the saved default location, which the wizard iterator updates each time a
        // project is created.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());

        // Read-only, because its text is always derived from name and location.
        projectFolder.setEditable(false);
        // The initial folder text comes from the bundle as well. It is replaced by a derived path
        // only after the name or location is first edited.
        projectFolder.setText(NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.projectFolder.text")); // NOI18N

        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.browseButton.text")); // NOI18N
        browseButton.setPreferredSize(new Dimension(90, 22));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        searchHintLabel.setForeground(new Color(80, 80, 80));
        Mnemonics.setLocalizedText(searchHintLabel, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.searchHintLabel.text")); // NOI18N
        // The hint label takes mouse clicks so that a double click can fill in a sample number.
        searchHintLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                searchHintLabelMouseClicked(evt);
            }
        });

        Mnemonics.setLocalizedText(connectionSettings, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.connectionSettings.text")); // NOI18N
        connectionSettings.setPreferredSize(new Dimension(175, 23));
        connectionSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                connectionSettingsActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(annotationSettings, NbBundle.getMessage(IfiClaimsVisualPanel.class, "IfiClaimsVisualPanel.annotationSettings.text")); // NOI18N
        annotationSettings.setPreferredSize(new Dimension(175, 23));
        annotationSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                annotationSettingsActionPerformed(evt);
            }
        });

        // BorderLayout lets the combo box added at CENTER in the constructor fill the whole panel.
        searchPanel.setLayout(new BorderLayout());

        // Horizontally, the labels form one column and the fields, hint and search panel form a
        // second column, with the browse button to their right. The two settings buttons sit on a
        // row of their own above these columns in the parallel group.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(connectionSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(projectNameLabel)
                            .addComponent(locationLabel, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                            .addComponent(projectFolderLabel)
                            .addComponent(publicationNumberLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(projectName)
                            .addComponent(projectLocation)
                            .addComponent(projectFolder)
                            .addComponent(searchHintLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(searchPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically, from the top: the search row, the hint, then name, location with the browse
        // button, folder, an 18-pixel gap, and the two settings buttons on a shared baseline.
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
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(connectionSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        // The folder chooser opens at whatever path the location field currently holds.
        File projectDir = new File(projectLocation.getText());
        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(CuratorProject.class, "Select Project Location", "Select", projectDir);
        File file = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());

        // A null result, when the chooser is dismissed, leaves the location unchanged.
        if (file != null) {
            // Setting the text fires ProjectFolderUpdater, so the folder path follows.
            projectLocation.setText(file.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    private void connectionSettingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_connectionSettingsActionPerformed
        // Opens the options panel registered under this id, where the service connection is
        // configured.
        CuratorPreferences.openOptionsPanel("ThirdPartyServicesOptions");
    }//GEN-LAST:event_connectionSettingsActionPerformed

    private void annotationSettingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_annotationSettingsActionPerformed
        CuratorPreferences.openOptionsPanel("DocumentAnnotationOptions");
    }//GEN-LAST:event_annotationSettingsActionPerformed

    private void searchHintLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_searchHintLabelMouseClicked
        // Only a left double click counts. The sample number goes through the editor's document
        // listener, so it also becomes the project name.
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
            // sample patent -> double click 
            searchComboBox.setText("US-6756383-B2");
        }
    }//GEN-LAST:event_searchHintLabelMouseClicked
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton annotationSettings;
    private JButton browseButton;
    private JButton connectionSettings;
    private JLabel locationLabel;
    /**
     * Derived and read-only; getProjectFolder returns its text.
     */
    private JTextField projectFolder;
    private JLabel projectFolderLabel;
    private JTextField projectLocation;
    private JTextField projectName;
    private JLabel projectNameLabel;
    private JLabel publicationNumberLabel;
    private JLabel searchHintLabel;
    private JPanel searchPanel;
    // End of variables declaration//GEN-END:variables
}

/*
 * Swing form for a new web page project, with fields for the URL, project name and location and a
 * read-only project folder. Document listeners chain the fields. Editing the URL regenerates the
 * project name from its host and the current time. Editing the name or location recomputes the
 * folder as location, separator and name. The getters return raw field text without trimming.
 * Buttons open a folder chooser for the location and the annotation options page. A double left
 * click on the hint label copies its address into the URL field.
 */
package com.beldetia.chemcurator.project.webpage;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

public final class WebPageVisualPanel extends JPanel {

    public WebPageVisualPanel() {
        // Must come first, because the listeners below attach to documents of fields created here.
        initComponents();

        // A URL edit rewrites the name, and that edit in turn fires the name field's folder
        // updater, so the chain ends at the folder field.
        url.getDocument().addDocumentListener(new ProjectNameUpdater());
        // Listeners attach after initComponents has filled the default location, so the folder
        // field stays empty until the URL, name or location is edited.
        projectName.getDocument().addDocumentListener(new ProjectFolderUpdater());
        projectLocation.getDocument().addDocumentListener(new ProjectFolderUpdater());
    }

    /**
     * Rebuilds the name on every kind of change to the URL field, including attribute changes, so
     * a name the user typed is lost on the next URL edit.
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
     * One instance each is shared by the name and location fields; both lead to the same
     * recomputation.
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

    private void updateProjectNameText() {
        // Used when the URL can't be parsed or its host has fewer than two characters.
        String baseName = "webpage";
        try {
            String host = new URL(url.getText()).getHost().replace("www.", "");
            baseName = host.length() > 1 ? host : baseName;
        } catch (Exception e) {
            // Don't set host in name when user enters irrelevant URL.
        }
        // The time is kept to the minute, so the same host within one minute gives the same name.
        // This also updates the folder directly, on top of the update fired by the name field's
        // own listener.
        projectName.setText(baseName + "_" + new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date()));
        updateProjectFolderText();
    }

    private void updateProjectFolderText() {
        // Plain concatenation: a location that already ends with a separator gives a doubled one,
        // and an empty location gives a name with a leading separator.
        projectFolder.setText(projectLocation.getText() + File.separator + projectName.getText());
    }

    @Override
    public String getName() {
        return Bundle.WebPage_displayName();
    }

    public String getUrl() {
        return url.getText();
    }

    public String getProjectFolder() {
        return projectFolder.getText();
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    public String getProjectName() {
        return projectName.getText();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        urlLabel = new JLabel();
        projectNameLabel = new JLabel();
        locationLabel = new JLabel();
        projectFolderLabel = new JLabel();
        projectName = new JTextField();
        projectLocation = new JTextField();
        projectFolder = new JTextField();
        browseButton = new JButton();
        annotationSettings = new JButton();
        urlHintLabel = new JLabel();
        url = new JTextField();

        // Ties the label's mnemonic to the field, so the key moves focus into the URL field.
        urlLabel.setLabelFor(url);
        Mnemonics.setLocalizedText(urlLabel, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.urlLabel.text")); // NOI18N
        urlLabel.setPreferredSize(new Dimension(91, 18));

        projectNameLabel.setLabelFor(projectName);
        Mnemonics.setLocalizedText(projectNameLabel, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.projectNameLabel.text")); // NOI18N

        locationLabel.setLabelFor(projectLocation);
        Mnemonics.setLocalizedText(locationLabel, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.locationLabel.text")); // NOI18N

        projectFolderLabel.setLabelFor(projectFolder);
        Mnemonics.setLocalizedText(projectFolderLabel, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.projectFolderLabel.text")); // NOI18N

        // Prefilled from the saved default location before any listener exists, so this doesn't
        // update the folder field.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());

        // The folder is only ever derived from location and name, so the user can't edit it
        // directly.
        projectFolder.setEditable(false);

        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.browseButton.text")); // NOI18N
        browseButton.setPreferredSize(new Dimension(90, 22));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(annotationSettings, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.annotationSettings.text")); // NOI18N
        annotationSettings.setPreferredSize(new Dimension(175, 23));
        annotationSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                annotationSettingsActionPerformed(evt);
            }
        });

        urlHintLabel.setForeground(new Color(80, 80, 80));
        Mnemonics.setLocalizedText(urlHintLabel, NbBundle.getMessage(WebPageVisualPanel.class, "WebPageVisualPanel.urlHintLabel.text")); // NOI18N
        urlHintLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                urlHintLabelMouseClicked(evt);
            }
        });

        // Two columns, labels and fields, with the browse button to the right of the fields and
        // the annotation settings button alone on its own row.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(projectFolderLabel)
                            .addComponent(projectNameLabel)
                            .addComponent(locationLabel)
                            .addComponent(urlLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(urlHintLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(projectLocation)
                            .addComponent(projectName)
                            .addComponent(projectFolder, Alignment.TRAILING)
                            .addComponent(url))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );
        // Top to bottom: URL row, hint, name, location with browse button, folder, an 18-pixel
        // gap, then the settings button with up to 24 pixels of stretch below.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(urlLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(url, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addComponent(urlHintLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(projectNameLabel)
                    .addComponent(projectName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(locationLabel)
                    .addComponent(projectLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(projectFolderLabel)
                    .addComponent(projectFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(annotationSettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 24, Short.MAX_VALUE))
        );
    }// </editor-fold>                        

    private void browseButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_browseButtonActionPerformed
        File projectDir = new File(projectLocation.getText());
        // The chooser opens from whatever location is in the field at the moment.
        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(CuratorProject.class, "Select Project Location", "Select", projectDir);
        File file = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());
        // null means the dialog was cancelled and the location is kept. A chosen folder replaces
        // the text, and its listener recomputes the folder.
        if (file != null) {
            projectLocation.setText(file.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    private void annotationSettingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_annotationSettingsActionPerformed
        // The options page is selected by this id string, passed as it is.
        CuratorPreferences.openOptionsPanel("DocumentAnnotationOptions");
    }//GEN-LAST:event_annotationSettingsActionPerformed

    private void urlHintLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_urlHintLabelMouseClicked
        // Reacts only to a double click with the left button; other clicks are ignored.
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
            // Takes the hint text from its first "http" to the end. If the text holds no "http",
            // indexOf returns -1 and substring throws. Setting the URL then regenerates the
            // project name.
            url.setText(urlHintLabel.getText().substring(urlHintLabel.getText().indexOf("http")));
        }
    }//GEN-LAST:event_urlHintLabelMouseClicked

    // Variables declaration - do not modify                     
    private JButton annotationSettings;
    private JButton browseButton;
    private JLabel locationLabel;
    /**
     * Read-only; holds location plus separator plus name.
     */
    private JTextField projectFolder;
    private JLabel projectFolderLabel;
    private JTextField projectLocation;
    private JTextField projectName;
    private JLabel projectNameLabel;
    /**
     * Its document listener drives the generated project name.
     */
    private JTextField url;
    private JLabel urlHintLabel;
    private JLabel urlLabel;
    // End of variables declaration                   
}

/*
 * Swing panel that lists the projects available on the sharing server and lets the user choose
 * where to download one. updateTableData fills a read-only, sortable four-column table from the
 * sharing service. When sharing is not configured or the server cannot be reached, it puts a red
 * error message in the title label instead. Selecting a row or editing the location field
 * recomputes the read-only folder field as location, separator and selected name. The choice is
 * read back through the id, name, location and folder getters, and a preference change triggers a
 * reload on the event thread.
 */
package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class ProjectSharingVisualPanel extends JPanel implements PreferenceChangeListener {

    /**
     * Wraps an error text in HTML so the title label shows it in red bold; %s receives the
     * message.
     */
    private static final String ERROR_LABEL_PATTERN = "<html><font color=#ff0000><b>%s</b></font></html>";
    private JButton browseButton;
    private JScrollPane jScrollPane1;
    private JLabel locationLabel;
    private JTextField projectFolder;
    private JLabel projectFolderLabel;
    private JTextField projectLocation;
    private JTable projectTable;
    private JButton reloadButton;
    private JButton settingsButton;
    private JLabel titleLabel;

    /**
     * Listeners are attached only after initComponents has built the components. The folder text
     * is computed once here because no event has fired yet. The table is filled last, so
     * construction already contacts the server.
     */
    public ProjectSharingVisualPanel() {
        initComponents();
        projectTable.getSelectionModel().addListSelectionListener(new ProjectSelectionListener());
        projectLocation.getDocument().addDocumentListener(new ProjectFolderUpdater());
        updateProjectFolderText();
        updateTableData();
    }

    /**
     * Clears and refills the table from the service on the calling thread; the title label doubles
     * as the status line.
     */
    private void updateTableData() {
        DefaultTableModel tableModel = (DefaultTableModel) projectTable.getModel();
        // Removes rows from the end so the indices still to be removed stay valid.
        for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
            tableModel.removeRow(i);
        }
        // When sharing is disabled the service is not looked up and the table stays empty.
        if (ProjectSharingService.isSharingEnabled()) {
            ProjectSharingService sharingService = Lookup.getDefault().lookup(ProjectSharingService.class);
            try {
                List<ProjectMetadata> projectMetadataList = sharingService.getProjectMetadataList();
                // The title is reset here because an earlier reload may have left an error message
                // in it.
                titleLabel.setText("Select a project that is available on the server:");
                for (ProjectMetadata projectMetadata : projectMetadataList) {
                    // Skips null entries, entries without an id and entries with a blank name,
                    // since getProjectId and the folder text read those cells.
                    if (projectMetadata != null && projectMetadata.getId() != null && !StringUtils.isBlank(projectMetadata.getName())) {
                        Object[] rowData = new Object[4];
                        // Every cell is stored as a String to match the column classes;
                        // getProjectId returns this id text as is.
                        rowData[0] = String.valueOf(projectMetadata.getId());
                        rowData[1] = projectMetadata.getName();
                        rowData[2] = String.valueOf(projectMetadata.getRevision());
                        // A missing date and a missing user each fall back to N/A, so a project
                        // with neither shows "N/A (N/A)".
                        String date = projectMetadata.getLastModified() == null ? "N/A" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(projectMetadata.getLastModified());
                        String user = StringUtils.isBlank(projectMetadata.getLastModifiedBy()) ? "N/A" : projectMetadata.getLastModifiedBy();
                        rowData[3] = String.format("%s (%s)", date, user);
                        // Appends at the current end, keeping the server's order in the model.
                        tableModel.insertRow(tableModel.getRowCount(), rowData);
                    }
                }
            } catch (ProjectSharingException e) {
                // Only the list call can throw here, and it throws before any row is inserted, so
                // the table stays empty.
                titleLabel.setText(String.format(ERROR_LABEL_PATTERN, "Cannot access the ChemCurator server."));
            }
        } else {
            titleLabel.setText(String.format(ERROR_LABEL_PATTERN, "Server options must be specified first."));
        }
        // A final notification after the row changes, so the view and its row sorter refresh even
        // when nothing was inserted.
        tableModel.fireTableDataChanged();
    }

    /**
     * Keeps the folder preview in step with the table selection.
     */
    private class ProjectSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateProjectFolderText();
        }
    }

    /**
     * Handles every kind of document change, so each keystroke in the location field refreshes the
     * folder preview.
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
     * Example: location /home/u/projects with the row named Assay selected gives
     * /home/u/projects/Assay on Unix; with no selection the placeholder <projectname> is appended
     * instead.
     */
    private void updateProjectFolderText() {
        int projectIndex = getSelectedProjectIndex();
        String projectName =
                projectIndex >= 0
                        ? projectTable.getModel().getValueAt(projectIndex, 1).toString()
                        : "<projectname>";
        projectFolder.setText(projectLocation.getText() + File.separator + projectName);
    }

    /**
     * Returns the localized sharing display name instead of the component's own name.
     */
    @Override
    public String getName() {
        return Bundle.ProjectSharing_displayName();
    }

    /**
     * Reads the id text from column 0 of the selected model row, or returns null when nothing is
     * selected.
     */
    public String getProjectId() {
        int projectIndex = getSelectedProjectIndex();
        return projectIndex >= 0 ? projectTable.getModel().getValueAt(projectIndex, 0).toString() : null;
    }

    /**
     * Reads the name from column 1 of the selected model row, or returns null when nothing is
     * selected.
     */
    public String getProjectName() {
        int projectIndex = getSelectedProjectIndex();
        return projectIndex >= 0 ? projectTable.getModel().getValueAt(projectIndex, 1).toString() : null;
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    /**
     * Returns the derived folder text, which still holds the <projectname> placeholder if no row
     * is selected.
     */
    public String getProjectFolder() {
        return projectFolder.getText();
    }

    /**
     * The table has a row sorter, so the view index is converted to a model index before cells are
     * read. The range check guards against a selection index left from rows that were since
     * removed, and -1 means no valid selection.
     */
    private int getSelectedProjectIndex() {
        int selectedRow = projectTable.getSelectedRow();
        return (selectedRow >= 0) && (selectedRow < projectTable.getRowCount()) ? projectTable.convertRowIndexToModel(selectedRow) : -1;
    }

    /**
     * Builds and lays out the components; labels, button texts and column headers come from the
     * resource bundle.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        locationLabel = new JLabel();
        projectFolderLabel = new JLabel();
        projectLocation = new JTextField();
        projectFolder = new JTextField();
        browseButton = new JButton();
        settingsButton = new JButton();
        jScrollPane1 = new JScrollPane();
        projectTable = new JTable();
        titleLabel = new JLabel();
        reloadButton = new JButton();

        locationLabel.setLabelFor(projectLocation);
        Mnemonics.setLocalizedText(locationLabel, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.locationLabel.text")); // NOI18N

        projectFolderLabel.setLabelFor(projectFolder);
        Mnemonics.setLocalizedText(projectFolderLabel, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.projectFolderLabel.text")); // NOI18N

        // The location starts at the stored default save location.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());

        // The folder is derived from location and selection, so the user cannot type into it.
        projectFolder.setEditable(false);

        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.browseButton.text")); // NOI18N
        browseButton.setPreferredSize(new Dimension(90, 22));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(settingsButton, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.settingsButton.text")); // NOI18N
        settingsButton.setPreferredSize(new Dimension(145, 23));
        settingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                settingsButtonActionPerformed(evt);
            }
        });

        // Lets users sort by clicking a header, which is why getSelectedProjectIndex converts view
        // indices to model indices.
        projectTable.setAutoCreateRowSorter(true);
        projectTable.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "ID", "Name", "Revision", "Last modified"
                }
        ) {
            // Every column reports String, so sorting compares the cell text.
            Class[] types = new Class[]{
                String.class, String.class, String.class, String.class
            };
            // No cell can be edited; the table is only for choosing a project.
            boolean[] canEdit = new boolean[]{
                false, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Single selection, so getSelectedRow identifies the one chosen project.
        projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(projectTable);
        // Sets preferred widths and replaces the literal column names given to the model with
        // localized headers.
        if (projectTable.getColumnModel().getColumnCount() > 0) {
            projectTable.getColumnModel().getColumn(0).setPreferredWidth(30);
            projectTable.getColumnModel().getColumn(0).setHeaderValue(NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.projectTable.columnModel.title0")); // NOI18N
            projectTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            projectTable.getColumnModel().getColumn(1).setHeaderValue(NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.projectTable.columnModel.title1")); // NOI18N
            projectTable.getColumnModel().getColumn(2).setPreferredWidth(60);
            projectTable.getColumnModel().getColumn(2).setHeaderValue(NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.projectTable.columnModel.title2")); // NOI18N
            projectTable.getColumnModel().getColumn(3).setPreferredWidth(200);
            projectTable.getColumnModel().getColumn(3).setHeaderValue(NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.projectTable.columnModel.title3")); // NOI18N
        }

        // This bundle text is shown only briefly: updateTableData overwrites it in the
        // constructor.
        Mnemonics.setLocalizedText(titleLabel, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.titleLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(reloadButton, NbBundle.getMessage(ProjectSharingVisualPanel.class, "ProjectSharingVisualPanel.reloadButton.text")); // NOI18N
        reloadButton.setPreferredSize(new Dimension(75, 23));
        reloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reloadButtonActionPerformed(evt);
            }
        });

        // Horizontally, a column of labels, a column of fields and the browse button sit side by
        // side. The table spans the full width, with a preferred width of 500, and grows. The
        // title sits at the left, with settings and reload pushed to the right by a stretchable
        // gap.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(locationLabel)
                .addComponent(projectFolderLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(projectFolder)
                .addComponent(projectLocation))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(reloadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );
        // Vertically: the title and buttons on top, then the table (preferred height 211,
        // growing), then the location row and the folder row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(titleLabel)
                .addComponent(reloadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(locationLabel)
                .addComponent(projectLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(projectFolderLabel)
                .addComponent(projectFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }

    /**
     * Opens a folder chooser at the current location; on cancel the result is null and the field
     * is left as it was. Setting the text fires the document listener, which refreshes the folder
     * preview.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        File projectDir = new File(projectLocation.getText());
        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(CuratorProject.class,
                "Select Project Location", "Select", projectDir);
        File file = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());
        if (file != null) {
            projectLocation.setText(file.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * Opens the options panel for the server settings; the table is not reloaded by this handler.
     */
    private void settingsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsButtonActionPerformed
        CuratorPreferences.openOptionsPanel("SharingOptions");
    }//GEN-LAST:event_settingsButtonActionPerformed

    /**
     * Queries the server again and rebuilds the table on the event thread.
     */
    private void reloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadButtonActionPerformed
        updateTableData();
    }//GEN-LAST:event_reloadButtonActionPerformed

    /**
     * java.util.prefs delivers these events on its own thread, so the reload is posted to the
     * Swing event thread with invokeLater.
     */
    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        SwingUtilities.invokeLater(this::updateTableData);
    }
}

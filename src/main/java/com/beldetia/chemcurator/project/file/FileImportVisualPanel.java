/*
 * Form of the wizard page that imports a local document into a new project. Choosing or typing a
 * file rewrites the project name to the file's base name and enables the page fields only for PDF
 * files; name and location edits rebuild the read-only folder field as location, separator and
 * name. Page bounds come from spinners that may stay empty, and getPageRange turns them into an
 * inclusive range, or null for the whole document. The getters read the fields' current state, so
 * the wizard panel reads them whenever it needs them.
 */
package com.beldetia.chemcurator.project.file;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractSpinnerModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.NbBundle;

/**
 * Form for the local-file wizard. The name follows the chosen file, and the folder is always
 * derived as location + separator + name.
 */
public final class FileImportVisualPanel extends JPanel {

    public FileImportVisualPanel() {
        initComponents();

        // A file edit regenerates the name, and the name's own listener then rebuilds the folder. A
        // location edit rebuilds the folder directly.
        file.getDocument().addDocumentListener(new FileUpdater());
        projectName.getDocument().addDocumentListener(new ProjectFolderUpdater());
        projectLocation.getDocument().addDocumentListener(new ProjectFolderUpdater());
        // Sets the page fields' state before any file is entered; with an empty file they start
        // disabled.
        updatePageRangeState();
    }

    /**
     * Every kind of document event, attribute changes included, reruns the name and page-field
     * update.
     */
    private class FileUpdater implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateFromFileText();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateFromFileText();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateFromFileText();
        }
    }

    /**
     * Two separate instances are attached, one to the name and one to the location, and each
     * rebuilds the whole folder text.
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

    private void updateFromFileText() {
        // E.g. "/data/paper.pdf" gives "paper"; a hand-edited name is replaced whenever the file
        // changes.
        projectName.setText(FilenameUtils.getBaseName(file.getText()));
        // The setText above has already fired the folder update, so the folder reflects the new
        // name by the time the page fields are refreshed.
        updatePageRangeState();
    }

    /**
     * All four page controls follow isPdf; disabling them does not clear their values, but the
     * page getters return null for non-PDF files anyway.
     */
    private void updatePageRangeState() {
        final boolean pdf = isPdf();
        firstPageLabel.setEnabled(pdf);
        firstPage.setEnabled(pdf);
        lastPageLabel.setEnabled(pdf);
        lastPage.setEnabled(pdf);
    }

    private void updateProjectFolderText() {
        // E.g. location "/home/u/projects" and name "paper" give "/home/u/projects/paper" on Unix;
        // nothing is trimmed or checked here.
        projectFolder.setText(projectLocation.getText() + File.separator + projectName.getText());
    }

    private boolean isPdf() {
        // Trims first, so " report.PDF " counts as a PDF; only the ending of the path is checked,
        // not the file itself.
        return StringUtils.endsWithIgnoreCase(file.getText().trim(), ".pdf");
    }

    @Override
    public String getName() {
        return Bundle.FileImport_displayName();
    }

    public String getFilePath() {
        // Trimmed, like the PDF check, while the name, location and folder getters return their
        // text as it stands.
        return file.getText().trim();
    }

    public String getProjectFolder() {
        // Returns the field as last rebuilt by a listener, not a fresh join of name and location.
        return projectFolder.getText();
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    public String getProjectName() {
        return projectName.getText();
    }

    /**
     * @return the entered first page, or null when it is empty or the file is not a PDF
     */
    public Integer getFirstPage() {
        // The cast holds because PageSpinnerModel only ever stores an Integer or null.
        return isPdf() ? (Integer) firstPage.getValue() : null;
    }

    /**
     * @return the entered last page, or null when it is empty or the file is not a PDF
     */
    public Integer getLastPage() {
        return isPdf() ? (Integer) lastPage.getValue() : null;
    }

    /**
     * @return null for the whole document; an empty bound stands for the first or last page
     */
    public Range<Integer> getPageRange() {
        // E.g. first empty and last 5 gives [1, 5]; first 3 and last empty gives [3,
        // Integer.MAX_VALUE]; both empty, or a file that is not a PDF, gives null. Range.between
        // sorts its two bounds, so first 7 and last 2 gives [2, 7] instead of failing.
        final Integer first = getFirstPage();
        final Integer last = getLastPage();
        if (first == null && last == null) {
            return null;
        }
        return Range.between(first != null ? first : 1, last != null ? last : Integer.MAX_VALUE);
    }

    /**
     * A spinner of page numbers that may also be left empty.
     */
    private static JSpinner createPageSpinner() {
        // A custom model is needed because SpinnerNumberModel rejects null values.
        final JSpinner spinner = new JSpinner(new PageSpinnerModel());
        // DefaultEditor's text field starts read-only, so it is made editable and given a
        // formatter below.
        final JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(spinner);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        // Without grouping, page 1200 shows as 1200 with no separator.
        format.setGroupingUsed(false);
        final NumberFormatter formatter = new NumberFormatter(format) {
            @Override
            public Object stringToValue(String text) throws ParseException {
                // Blank text commits null, which the model keeps as an empty bound; any other text
                // is parsed normally and unparsable text raises ParseException, so it is not
                // committed.
                return StringUtils.isBlank(text) ? null : super.stringToValue(text);
            }
        };
        // Parsed numbers become Integer, matching the casts in the model and in the page getters.
        formatter.setValueClass(Integer.class);
        // Each valid keystroke commits to the model at once, so the getters see a typed page
        // without the field losing focus.
        formatter.setCommitsOnValidEdit(true);
        final JFormattedTextField field = editor.getTextField();
        field.setFormatterFactory(new DefaultFormatterFactory(formatter));
        field.setEditable(true);
        field.setHorizontalAlignment(JTextField.TRAILING);
        spinner.setEditor(editor);
        return spinner;
    }

    /**
     * Holds a page number or null; the arrows step by one and stop at page 1. Typed values are
     * kept as they are and checked by the wizard panel.
     */
    private static final class PageSpinnerModel extends AbstractSpinnerModel {

        /**
         * Null means no bound and is the starting state.
         */
        private Integer page;

        @Override
        public Object getValue() {
            return page;
        }

        @Override
        public void setValue(Object value) {
            // Setting an equal value, null over null included, fires no change event; anything
            // that is not an Integer or null fails the cast.
            if (!Objects.equals(page, value)) {
                page = (Integer) value;
                fireStateChanged();
            }
        }

        @Override
        public Object getNextValue() {
            // Up from empty gives 1, from 4 gives 5; no upper limit is imposed.
            return page != null ? page + 1 : 1;
        }

        @Override
        public Object getPreviousValue() {
            // Down from 2 gives 1, but from 1, from empty, or from a typed 0 or negative page
            // gives null, which JSpinner takes as no previous value, so the down arrow leaves the
            // value as it is.
            return page != null && page > 1 ? page - 1 : null;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        fileLabel = new JLabel();
        file = new JTextField();
        fileBrowseButton = new JButton();
        firstPageLabel = new JLabel();
        // Both page fields use the nullable spinner, so they start empty.
        firstPage = createPageSpinner();
        lastPageLabel = new JLabel();
        lastPage = createPageSpinner();
        pageHintLabel = new JLabel();
        projectNameLabel = new JLabel();
        locationLabel = new JLabel();
        projectFolderLabel = new JLabel();
        projectName = new JTextField();
        projectLocation = new JTextField();
        projectFolder = new JTextField();
        browseButton = new JButton();
        annotationSettings = new JButton();

        fileLabel.setLabelFor(file);
        Mnemonics.setLocalizedText(fileLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.fileLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(fileBrowseButton, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.fileBrowseButton.text")); // NOI18N
        fileBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fileBrowseButtonActionPerformed(evt);
            }
        });

        firstPageLabel.setLabelFor(firstPage);
        Mnemonics.setLocalizedText(firstPageLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.firstPageLabel.text")); // NOI18N

        // A fixed preferred size keeps both spinners the same width whether empty or filled, since
        // the layout uses their preferred size.
        firstPage.setPreferredSize(new Dimension(70, 22));

        lastPageLabel.setLabelFor(lastPage);
        Mnemonics.setLocalizedText(lastPageLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.lastPageLabel.text")); // NOI18N

        lastPage.setPreferredSize(new Dimension(70, 22));

        pageHintLabel.setForeground(new Color(80, 80, 80));
        Mnemonics.setLocalizedText(pageHintLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.pageHintLabel.text")); // NOI18N

        projectNameLabel.setLabelFor(projectName);
        Mnemonics.setLocalizedText(projectNameLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.projectNameLabel.text")); // NOI18N

        locationLabel.setLabelFor(projectLocation);
        Mnemonics.setLocalizedText(locationLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.locationLabel.text")); // NOI18N

        projectFolderLabel.setLabelFor(projectFolder);
        Mnemonics.setLocalizedText(projectFolderLabel, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.projectFolderLabel.text")); // NOI18N

        // This runs before the constructor attaches listeners, so the folder field stays empty
        // until the name or location first changes.
        projectLocation.setText(CuratorPreferences.getDefaultSaveLocation());

        // Read-only because it is always derived from name and location.
        projectFolder.setEditable(false);

        Mnemonics.setLocalizedText(browseButton, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.browseButton.text")); // NOI18N
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(annotationSettings, NbBundle.getMessage(FileImportVisualPanel.class, "FileImportVisualPanel.annotationSettings.text")); // NOI18N
        annotationSettings.setPreferredSize(new Dimension(175, 23));
        annotationSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                annotationSettingsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Labels form one column, fields a second column that stretches, and the two browse
        // buttons a third; the annotation settings button sits on its own row, and zero outer gaps
        // leave the margins to the wizard.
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
                            .addComponent(fileLabel)
                            .addComponent(firstPageLabel)
                            .addComponent(projectNameLabel)
                            .addComponent(locationLabel)
                            .addComponent(projectFolderLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(file)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(firstPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lastPageLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lastPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(pageHintLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(projectName)
                            .addComponent(projectLocation)
                            .addComponent(projectFolder, Alignment.TRAILING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(fileBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 0, 0))
        );
        // Rows align on baselines; the closing gap of 0 to 24 lets the page give up its bottom
        // space when the wizard is short.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(fileLabel)
                    .addComponent(file, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileBrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(firstPageLabel)
                    .addComponent(firstPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastPageLabel)
                    .addComponent(lastPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addComponent(pageHintLabel)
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

    private void fileBrowseButtonActionPerformed(ActionEvent evt) {
        // One filter accepts all five extensions, but only a .pdf file enables the page range.
        List<FileFilter> filters = List.of(new FileNameExtensionFilter(
                "Documents (*.html, *.htm, *.txt, *.xml, *.pdf)", "html", "htm", "txt", "xml", "pdf"));
        // This chooser always opens in the user's home folder, while the location chooser starts
        // from the current field.
        FileChooserBuilder fileChooser = FileChooserUtils.newFileChooserBuilder(
                FileImportVisualPanel.class, "Select Document", "Select",
                new File(FileChooserUtils.USER_HOME), filters);
        File selected = FileChooserUtils.showOpenDialog(fileChooser, getRootPane());
        // Cancelling returns null and keeps the existing text; setting the file also regenerates
        // the name.
        if (selected != null) {
            file.setText(selected.getPath());
        }
    }

    private void browseButtonActionPerformed(ActionEvent evt) {
        // The chooser opens at the current location. Cancelling returns null and keeps the
        // existing text.
        File projectDir = new File(projectLocation.getText());
        FileChooserBuilder folderChooser = FileChooserUtils.newFolderChooserBuilder(CuratorProject.class, "Select Project Location", "Select", projectDir);
        File selected = FileChooserUtils.showOpenDialog(folderChooser, getRootPane());
        if (selected != null) {
            projectLocation.setText(selected.getPath());
        }
    }

    private void annotationSettingsActionPerformed(ActionEvent evt) {
        // The id matches the SubRegistration id of DocumentAnnotationOptionsPanelController, so
        // the dialog opens at Settings/DocumentAnnotationOptions.
        CuratorPreferences.openOptionsPanel("DocumentAnnotationOptions");
    }

    // Variables declaration - do not modify
    private JButton annotationSettings;
    private JButton browseButton;
    /**
     * Its text drives the project name and whether the page fields are enabled.
     */
    private JTextField file;
    private JButton fileBrowseButton;
    private JLabel fileLabel;
    /**
     * Holds an Integer or null and is read through getFirstPage, which also checks for a PDF.
     */
    private JSpinner firstPage;
    private JLabel firstPageLabel;
    /**
     * Same rules as firstPage, read through getLastPage.
     */
    private JSpinner lastPage;
    private JLabel lastPageLabel;
    private JLabel locationLabel;
    private JLabel pageHintLabel;
    /**
     * Derived and read-only; written only by updateProjectFolderText.
     */
    private JTextField projectFolder;
    private JLabel projectFolderLabel;
    /**
     * Starts with the default save location, and each edit rebuilds the folder.
     */
    private JTextField projectLocation;
    /**
     * Overwritten whenever the file text changes, so a typed name lasts only until the next file
     * edit.
     */
    private JTextField projectName;
    private JLabel projectNameLabel;
    // End of variables declaration
}

/*
 * Collects a local document, a project name, a location and an optional page range through
 * FileImportVisualPanel, and checks them before the wizard finishes. The wizard calls getComponent
 * to build the view, validate when the user finishes, and then storeSettings to copy the values
 * into the properties that FileImportWizardIterator.instantiate reads. validate has a side effect:
 * when every check passes it creates the project folder on disk.
 */
package com.beldetia.chemcurator.project.file;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.util.HelpCtx;

/**
 * Single finishable wizard step for a local-file project; all checks run in validate(), so
 * isValid() stays true.
 */
public class FileImportWizardPanel implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, WizardDescriptor.FinishablePanel<WizardDescriptor> {

    /**
     * Used only when folder creation fails; it keeps the cause at FINE while the user sees a plain
     * message.
     */
    private static final Logger logger = Logger.getLogger(FileImportWizardPanel.class.getName());

    private FileImportVisualPanel component;

    @Override
    public FileImportVisualPanel getComponent() {
        // Created lazily once and then reused; validate() and storeSettings() read this field
        // directly, so getComponent() must have run before them.
        if (component == null) {
            component = new FileImportVisualPanel();
            // Client property read by the NetBeans wizard to hide the help pane for this step.
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.FileImport_displayName());
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void validate() throws WizardValidationException {
        // Checks run in order: file, name, location, page range, existing folder; the first
        // failure gives the message shown.
        if (StringUtils.isBlank(component.getFilePath())) {
            throw new WizardValidationException(null, "Empty file name.", null);
        }

        final File file = new File(component.getFilePath());
        // A directory or an unreadable file gets the same message as a missing file.
        if (!file.isFile() || !file.canRead()) {
            throw new WizardValidationException(null, "Input file does not exist.", null);
        }

        if (StringUtils.isBlank(component.getProjectName())) {
            throw new WizardValidationException(null, "Empty project name.", null);
        }

        if (StringUtils.isBlank(component.getProjectLocation())) {
            throw new WizardValidationException(null, "Empty project location.", null);
        }
        // Checked before the folder is created, so a corrected range can be validated again.
        final Integer firstPage = component.getFirstPage();
        final Integer lastPage = component.getLastPage();
        // A null bound leaves that end open. For example, first 3 and last 2 is refused, first
        // null and last 5 is accepted, and a bound of 0 on either end is refused.
        if ((firstPage != null && firstPage < 1) || (lastPage != null && lastPage < 1)
                || (firstPage != null && lastPage != null && firstPage > lastPage)) {
            throw new WizardValidationException(null, "Invalid page range.", null);
        }
        // The folder must not exist yet; a successful validation creates it, so validating again
        // for the same folder fails with "Project already exists."
        final File projectFolder = new File(component.getProjectFolder());
        if (projectFolder.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }
        try {
            // FileUtil.createFolder also creates any missing parent folders of the location.
            FileUtil.createFolder(projectFolder);
        } catch (IOException e) {
            // The IOException is logged only at FINE; the message the wizard shows carries no
            // cause.
            logger.log(Level.FINE, "Invalid project location.", e);
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
    }

    // isValid() never changes, so there is nothing to announce to listeners.
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // The keys must match what FileImportWizardIterator.instantiate reads.
        settings.putProperty(FileImportWizardIterator.FILE, component.getFilePath());
        settings.putProperty(FileImportWizardIterator.PAGE_RANGE, component.getPageRange());
        settings.putProperty("projectLocation", component.getProjectLocation());
        settings.putProperty("projectFolder", component.getProjectFolder());
    }

    @Override
    public boolean isFinishPanel() {
        // This is the only step, so Finish is offered straight away.
        return true;
    }

    /**
     * Always true; bad input is reported only when the wizard calls validate().
     */
    @Override
    public boolean isValid() {
        return true;
    }
}

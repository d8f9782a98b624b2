/*
 * Lets the user pick a project to share and a new local folder for it, then passes the project id,
 * location and folder on to the wizard. getComponent creates the visual panel on first use and
 * registers it for changes to the module's preferences. validate checks the selected project and
 * location, then creates the project folder, and removes that preference listener only if every
 * check passes. validate and storeSettings read the component field without a null check, so
 * getComponent must have run first. isValid always returns true, so only validate can stop the
 * user from moving on.
 */
package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class ProjectSharingWizardPanel implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, WizardDescriptor.FinishablePanel<WizardDescriptor> {

    private static final Logger logger = Logger.getLogger(ProjectSharingWizardPanel.class.getName());
    private ProjectSharingVisualPanel component;

    @Override
    public ProjectSharingVisualPanel getComponent() {
        // The panel is built once and reused, so the preference listener is added exactly once for
        // each instance of this wizard panel.
        if (component == null) {
            component = new ProjectSharingVisualPanel();
            // This NetBeans wizard client property turns off the help area for this panel.
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.ProjectSharing_displayName());
            addPreferenceChangeListener();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void validate() throws WizardValidationException {
        // The checks run in order and the first failure throws; a blank id and a blank name give
        // the same message.
        if (StringUtils.isBlank(component.getProjectId())) {
            throw new WizardValidationException(null, "No project is selected.", null);
        }
        if (StringUtils.isBlank(component.getProjectName())) {
            throw new WizardValidationException(null, "No project is selected.", null);
        }
        if (StringUtils.isBlank(component.getProjectLocation())) {
            throw new WizardValidationException(null, "Empty project location.", null);
        }
        // Any existing path is rejected, even an empty folder, so the folder created below is
        // always new.
        File projectFolder = new File(component.getProjectFolder());
        if (projectFolder.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }
        // createFolder also creates missing parent folders. An IOException is logged at FINEST
        // only, and the user sees a generic message without the cause.
        try {
            FileUtil.createFolder(projectFolder);
        } catch (IOException e) {
            logger.log(Level.FINEST, "Invalid project location.", e);
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
        // Reached only when every check passed and the folder exists; a failed validate leaves the
        // panel listening to preference changes.
        removePreferenceChangeListener();
    }

    private void addPreferenceChangeListener() {
        NbPreferences.forModule(CuratorPreferences.class).addPreferenceChangeListener(component);
    }

    private void removePreferenceChangeListener() {
        NbPreferences.forModule(CuratorPreferences.class).removePreferenceChangeListener(component);
    }

    /**
     * Holds the wizard's change listeners; fireChangeEvent notifies all of them, with this panel
     * as the event source.
     */
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    protected final void fireChangeEvent() {
        changeSupport.fireChange();
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        // Nothing to load.
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // The values are stored as plain strings under these keys, so whatever reads them back
        // must use the same names.
        settings.putProperty("projectId", component.getProjectId());
        settings.putProperty("projectLocation", component.getProjectLocation());
        settings.putProperty("projectFolder", component.getProjectFolder());
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }

    /**
     * Always true, so this panel never greys out Next or Finish by itself; validate does the
     * blocking.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}

/*
 * Supplies the single, finishable page of the demo wizard: it creates its visual panel on first
 * use and copies the chosen location into the wizard's "projectLocation" property. On finish,
 * validation rejects a blank location or an existing demo folder, then creates that folder. A
 * failure to create the folder becomes a wizard error message.
 */
package com.beldetia.chemcurator.project.demo;

import java.awt.Component;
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

public class DemoProjectWizardPanel implements WizardDescriptor.FinishablePanel<WizardDescriptor>,
        WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private static final Logger logger = Logger.getLogger(DemoProjectWizardPanel.class.getName());

    private DemoProjectVisualPanel component;

    @Override
    public boolean isFinishPanel() {
        return true;
    }

    @Override
    public Component getComponent() {
        // Created on first request; storeSettings and validate read component directly, so they
        // rely on this having run first.
        if (component == null) {
            component = new DemoProjectVisualPanel();
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.DemoProject_displayName());
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        data.putProperty("projectLocation", component.getProjectLocation());
    }

    /**
     * Reports valid at all times and keeps no change listeners, so Finish stays enabled; the real
     * checks happen in validate.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }


    @Override
    public void validate() throws WizardValidationException {
        String projectHomeDir = component.getProjectLocation();

        if (StringUtils.isBlank(projectHomeDir)) {
            throw new WizardValidationException(component, "Empty project location path.", null);
        }

        // For example, a home of /data gives /data/DEMO_US6756383.
        String projectDir = projectHomeDir + File.separator + DemoProjectService.DEMO_PROJECT_NAME;
        File file = new File(projectDir);
        if (file.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }
        try {
            // Creating the folder confirms the path can be made before the service unzips there;
            // the folder then exists, so a later validate on the same path reports "Project
            // already exists."
            FileUtil.createFolder(file);
        } catch (IOException e) {
            logger.log(Level.FINE, "Invalid project location.", e);
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
    }
}

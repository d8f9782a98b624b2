/*
 * Runs one wizard page that checks the patent number, project name and location, and creates the
 * project folder before the user can go on. validate() rejects blank fields first. It then needs a
 * working connection to Google Patents and a patent number that the requester accepts, tried
 * upper-cased first. Last, it rejects a folder that already exists and creates a new one. The
 * accepted number is kept in validatedPatentNumber, and storeSettings copies it into the wizard
 * settings, so validation has to succeed before the page is left. The visual component is created
 * lazily and is used directly by validate and storeSettings.
 */
package com.beldetia.chemcurator.project.google;

import com.beldetia.markushsuite.patent.google.GooglePatentRequester;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.netbeans.core.ProxySettings;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.util.HelpCtx;

public class GooglePatentWizardPanel implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, WizardDescriptor.FinishablePanel<WizardDescriptor> {

    private static final Logger logger = Logger.getLogger(GooglePatentWizardPanel.class.getName());
    /**
     * Created on the first getComponent call; validate and storeSettings dereference it without a
     * null check.
     */
    private GooglePatentVisualPanel component;

    // store this during validation and commit it to the wizard settings on page leave
    private String validatedPatentNumber = null;

    @Override
    public GooglePatentVisualPanel getComponent() {
        if (component == null) {
            component = new GooglePatentVisualPanel();
            // Turns off the wizard's help area for this page.
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.GooglePatent_displayName());
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void validate() throws WizardValidationException {
        // The checks run in a fixed order, so only the first blank field is reported.
        if (StringUtils.isBlank(component.getPatentNumber())) {
            throw new WizardValidationException(null, "Empty patent number.", null);
        } else if (StringUtils.isBlank(component.getProjectName())) {
            throw new WizardValidationException(null, "Empty project name.", null);
        } else if (StringUtils.isBlank(component.getProjectLocation())) {
            throw new WizardValidationException(null, "Empty project location.", null);
        }

        // check connection to Google Patents
        if (!GooglePatentRequester.checkConnection()) {
            // Logs the configured HTTP and HTTPS proxy hosts and ports, so a failed connection can
            // be matched to the proxy setup.
            logger.log(Level.WARNING, String.format("ProxySettings: %s, %s, %s, %s", 
		ProxySettings.getHttpHost(), ProxySettings.getHttpPort(), 
		ProxySettings.getHttpsHost(), ProxySettings.getHttpsPort()));
            throw new WizardValidationException(null, "Failed to access Google Patents service. Please check your proxy settings (Tools -> Options... -> Proxy).", null);
        }

        // GPS request for the patentNumber
        String patentNumber = component.getPatentNumber();
        // The upper-cased form is tried first. For input "ep1234567a1", "EP1234567A1" is checked,
        // and if that is rejected the typed form "ep1234567a1" is checked. If the input is already
        // upper case, the second request is skipped because both strings are equal.
        String upperCasePatentNumber = patentNumber.toUpperCase();
	
        if (GooglePatentRequester.checkPatent(upperCasePatentNumber)) {
            validatedPatentNumber = upperCasePatentNumber;
        } else if (!patentNumber.equals(upperCasePatentNumber) && GooglePatentRequester.checkPatent(patentNumber)) {
            validatedPatentNumber = patentNumber;
        } else {
            throw new WizardValidationException(null, "Invalid patent number.", null);
        }
        
        // check the project folder
        File projectFolder = new File(component.getProjectFolder());
        
        // An existing directory or file at the target path is refused, so a new project is never
        // written into existing content.
        if (projectFolder.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }
        
        try {
            // The folder is created during validation, so once validate succeeds it exists on disk
            // before the wizard finishes.
            FileUtil.createFolder(projectFolder);
        } catch (IOException e) {
            // The cause is logged only at FINE; the user sees a generic message.
            logger.log(Level.FINE, "Invalid project location.", e);
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
    }

    
    // change listener support
    
    private final Set<ChangeListener> listeners = new HashSet<>(1);

    @Override
    public final void addChangeListener(ChangeListener l) {
        // Listener changes and the copy in fireChangeEvent share this lock.
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Copies the listeners under the lock and notifies them outside it. A listener can then add or
     * remove listeners from stateChanged without disturbing the loop, and no callback runs while
     * the lock is held.
     */
    protected final void fireChangeEvent() {
        Set<ChangeListener> ls;
        synchronized (listeners) {
            ls = new HashSet<>(listeners);
        }
        ChangeEvent ev = new ChangeEvent(this);
        for (ChangeListener l : ls) {
            l.stateChanged(ev);
        }
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        // nothing to do
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // Still null if validate has not succeeded on this panel.
        settings.putProperty(GooglePatentWizardIterator.PATENT_NUMBER, validatedPatentNumber);
        settings.putProperty("projectLocation", component.getProjectLocation());
        settings.putProperty("projectFolder", component.getProjectFolder());
        settings.putProperty(GooglePatentWizardIterator.PATENT_LANG, component.getLangPref());
    }

    @Override
    public boolean isFinishPanel() {
        // This single page can always finish the wizard.
        return true;
    }

    @Override
    public boolean isValid() {
        // Always reports valid, so the buttons stay enabled; the real checks run in validate when
        // the user moves on.
        return true;
    }

}

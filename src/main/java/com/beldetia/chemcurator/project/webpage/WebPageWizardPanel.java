/*
 * Wizard step that collects a web page URL, a project name and a location through
 * WebPageVisualPanel, and checks them when the user moves on. isValid always answers true, so the
 * wizard never disables its buttons for this step, and errors come only from validate, which the
 * NetBeans wizard runs on Next or Finish. A successful validate has already created the project
 * folder on disk. storeSettings then copies the URL, location and folder into the
 * WizardDescriptor, where later steps of the wizard read them.
 */
package com.beldetia.chemcurator.project.webpage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.util.HelpCtx;

public class WebPageWizardPanel implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, WizardDescriptor.FinishablePanel<WizardDescriptor> {
    
    private static final Logger logger = Logger.getLogger(WebPageWizardPanel.class.getName());
    
    /**
     * Built lazily by getComponent; validate and storeSettings read the user's input from it.
     */
    private WebPageVisualPanel component;

    @Override
    public WebPageVisualPanel getComponent() {
        // Built once on first request and then reused, so the same panel instance, with whatever
        // the user typed, is returned on every later call.
        if (component == null) {
            component = new WebPageVisualPanel();
            // Turns off the wizard's help area for this step; the component's name becomes the
            // step title the wizard shows.
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.WebPage_displayName());
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void validate() throws WizardValidationException {
        // Checks run in a fixed order (URL, name, location, existing folder, folder creation), and
        // only the first failure is reported.
        try {
            // Only a syntax check: a string with no known protocol prefix such as http: is
            // rejected, and no connection is opened.
            new URL(component.getUrl());
        } catch (MalformedURLException ex) {
            throw new WizardValidationException(null, "Invalid  URL.", null);
        }
      
        if (StringUtils.isBlank(component.getProjectName())) {
            throw new WizardValidationException(null, "Empty project name.", null);
        }
        
        if (StringUtils.isBlank(component.getProjectLocation())) {
            throw new WizardValidationException(null, "Empty project location.", null);
        }
        // The full target folder comes from the visual panel and is checked separately from the
        // blank-location test above.
        final File projectFolder = new File(component.getProjectFolder());
        if (projectFolder.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }
        try {
            // The folder is created during validation, so once this succeeds a repeated validate
            // with the same values stops at the "already exists" check.
            FileUtil.createFolder(projectFolder);
        } catch (IOException e){
            logger.log(Level.FINE, "Invalid project location.", e);
            // The IOException goes only to the log at FINE level; the user sees the generic
            // message.
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
    }
    
    /**
     * A set, so a listener added twice is stored and notified once.
     */
    private final Set<ChangeListener> listeners = new HashSet<ChangeListener>(1);
    public final void addChangeListener(ChangeListener l) {
         synchronized (listeners) {
             listeners.add(l);
         }
    }
    public final void removeChangeListener(ChangeListener l) {
         synchronized (listeners) {
             listeners.remove(l);
         }
    }
    protected final void fireChangeEvent() {
        Set<ChangeListener> ls;
        
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners while being notified without disturbing the loop.
            ls = new HashSet<ChangeListener>(listeners);
        }
        
        ChangeEvent ev = new ChangeEvent(this);
        
        for (ChangeListener l : ls) {
            l.stateChanged(ev);
        }
    }

    @Override
    public void readSettings(WizardDescriptor settings) {        
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // These keys must match the ones read from the settings later; the URL uses the iterator's
        // constant, the other two use literal strings.
        settings.putProperty(WebPageWizardIterator.URL, component.getUrl());
        settings.putProperty("projectLocation", component.getProjectLocation());
        settings.putProperty("projectFolder", component.getProjectFolder());        
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}

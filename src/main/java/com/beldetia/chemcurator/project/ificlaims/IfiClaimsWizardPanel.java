/*
 * Runs the wizard step that collects a patent number, project name and project location for a
 * project built from IFI CLAIMS data. On Finish the wizard calls validate, which checks the inputs
 * in order: blank fields, the enabled preference, then a live check against the IFI CLAIMS service
 * using credentials from CuratorPreferences, and finally it creates the project folder.
 * storeSettings then copies the entered values into the shared WizardDescriptor. getComponent must
 * run before validate or storeSettings, because both read the component field without creating it.
 * Change listeners sit in a synchronized set, and fireChangeEvent notifies a snapshot of it.
 */
package com.beldetia.chemcurator.project.ificlaims;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsDownloader;

import java.io.File;
import java.io.IOException;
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
import org.openide.util.NetworkSettings;

/**
 * Because it is a FinishablePanel whose isFinishPanel returns true, the wizard can finish on this
 * step. Because it is a ValidatingPanel, that Finish first passes through validate.
 */
public class IfiClaimsWizardPanel implements
        WizardDescriptor.ValidatingPanel<WizardDescriptor>, WizardDescriptor.FinishablePanel<WizardDescriptor> {

    private static final Logger logger = Logger.getLogger(IfiClaimsWizardPanel.class.getName());

    /**
     * The visual component that displays this panel.
     */
    private IfiClaimsVisualPanel component;

    // The visual component is created lazily, on first request.
    @Override
    public IfiClaimsVisualPanel getComponent() {
        if (component == null) {
            component = new IfiClaimsVisualPanel();
            // turn off automatic help display
            component.putClientProperty("WizardPanel_helpDisplayed", false);
            component.setName(Bundle.IfiClaims_displayName());
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        // No help available
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void validate() throws WizardValidationException {
        // The three blank checks and the preference flag come before any network call, so an empty
        // field or a disabled service never opens a connection.
        if (StringUtils.isBlank(component.getPatentNumber())) {
            throw new WizardValidationException(null, "Empty patent number.", null);
        }
        if (StringUtils.isBlank(component.getProjectName())) {
            throw new WizardValidationException(null, "Empty project name.", null);
        }
        if (StringUtils.isBlank(component.getProjectLocation())) {
            throw new WizardValidationException(null, "Empty project location.", null);
        }

        boolean enabled = CuratorPreferences.getBooleanProperty("ificlaims.enabled");
        if (!enabled) {
            throw new WizardValidationException(null,
                "Access to IFI CLAIMS service is not configured. Please check your connection settings.", null);
        }

        String serverUrl = CuratorPreferences.getProperty("ificlaims.server.url");
        String username = CuratorPreferences.getProperty("ificlaims.server.username");
        // Credentials are read again on every validation, so a change made in the options takes
        // effect on the next Finish attempt.
        String password = CuratorPreferences.getPasswordProperty("ificlaims.server.password");
        IfiClaimsDownloader downloader = new IfiClaimsDownloader(serverUrl, username, password);

        try {
            // suppressAuthenticationDialog keeps the platform's login dialog from popping up
            // during the check, so bad credentials come back as a result. The steps run in order
            // (reachability, then authentication, then the patent), and each failure gets its own
            // message.
            if (!NetworkSettings.suppressAuthenticationDialog(() -> downloader.checkConnection())) {
                throw new WizardValidationException(null, "Failed to access IFI CLAIMS service. Please check your proxy settings (Tools -> Options... -> Proxy).", null);
            }
            if (!NetworkSettings.suppressAuthenticationDialog(() -> downloader.checkAuthentication())) {
                throw new WizardValidationException(null, "Authentication failed. Please check your connection settings.", null);
            }
            // The patent number is sent to the service only after connection and authentication
            // have both succeeded.
            if (!downloader.checkPatent(component.getPatentNumber())) {
                throw new WizardValidationException(null, "Invalid patent number.", null);
            }
        } catch (WizardValidationException e) {
            // Validation exceptions are rethrown unchanged so their specific messages are not
            // replaced by the generic one in the next catch.
            throw e;
        } catch (Exception e) {
            // Any other exception from the downloader is logged at FINE and reported to the user
            // only as a generic error.
            logger.log(Level.FINE, "Invalid project location.", e);
            throw new WizardValidationException(null, "Unknow error.", null);
        }

        File projectFolder = new File(component.getProjectFolder());
        // An existing folder is rejected, so a new project never writes into an existing
        // directory.
        if (projectFolder.exists()) {
            throw new WizardValidationException(null, "Project already exists.", null);
        }

        try {
            // The folder is created during validation, so it already exists by the time
            // storeSettings runs. A failed creation is reported as a bad location.
            FileUtil.createFolder(projectFolder);
        } catch (IOException e) {
            logger.log(Level.FINE, "Invalid project location.", e);
            throw new WizardValidationException(null, "Invalid project location.", null);
        }
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
    }

    @Override
    public void storeSettings(WizardDescriptor settings) {
        // The project name itself is not stored, only the patent number, the location and the
        // derived folder path.
        settings.putProperty(IfiClaimsWizardIterator.PATENT_NUMBER, component.getPatentNumber());
        settings.putProperty("projectLocation", component.getProjectLocation());
        settings.putProperty("projectFolder", component.getProjectFolder());
    }

    /**
     * If this returns true, the acceptance of the panel (through OK/Finish button)
     * should cause the dialog to close immediately.
     */
    @Override
    public boolean isFinishPanel() {
        return true;
    }

    @Override
    public boolean isValid() {
        // Always returning true keeps Finish enabled, so every check is left to validate.
        return true;
    }

    /**
     * Guarded by its own monitor in the add, remove and fire methods.
     */
    private final Set<ChangeListener> listeners = new HashSet<>(1);

    @Override
    public final void addChangeListener(ChangeListener l) {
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

    protected final void fireChangeEvent() {
        Set<ChangeListener> ls;
        // The set is copied under the lock and listeners are called outside it, so a listener can
        // add or remove itself during the callback and no lock is held while listener code runs.
        // All listeners share one event object.
        synchronized (listeners) {
            ls = new HashSet<>(listeners);
        }
        ChangeEvent ev = new ChangeEvent(this);
        ls.forEach((l) -> {
            l.stateChanged(ev);
        });
    }

}

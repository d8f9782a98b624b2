/*
 * Shared logic of the Settings pages: the panel is created on first use and reused, update loads
 * it and clears the changed flag, applyChanges stores it later on the event thread, and isChanged
 * reports a flag set by any PROP_CHANGED event. Panels either take the change support from
 * createPanel and fire on it, or call changed(), which fires both PROP_CHANGED and PROP_VALID.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * The controller of a page of the Settings category: it creates the page once, loads and stores
 * it, and tells the options dialog when the page has changed.
 */
abstract class SettingsPanelController<P extends JComponent> extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private P panel;
    private boolean changed;

    SettingsPanelController() {
        // Listening to its own support catches changes fired directly by a panel as well as those
        // from changed().
        pcs.addPropertyChangeListener(PROP_CHANGED, e -> changed = true);
    }

    /**
     * @param changeSupport fires the page's changes to the dialog
     */
    abstract P createPanel(PropertyChangeSupport changeSupport);

    abstract void load(P panel);

    abstract void store(P panel);

    boolean valid(P panel) {
        return true;
    }

    @Override
    public void update() {
        load(getPanel());
        changed = false;
    }

    @Override
    public void applyChanges() {
        // The store is queued on the event thread, so isChanged still returns true until it has
        // run.
        SwingUtilities.invokeLater(() -> {
            store(getPanel());
            changed = false;
        });
    }

    @Override
    public void cancel() {
        // nothing is stored before applyChanges
    }

    @Override
    public boolean isValid() {
        return valid(getPanel());
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private P getPanel() {
        if (panel == null) {
            panel = createPanel(pcs);
        }
        return panel;
    }

    /**
     * The page calls this on every edit.
     */
    void changed() {
        pcs.firePropertyChange(PROP_CHANGED, false, true);
        // Null old and new values always fire, so the dialog calls isValid again after every edit.
        pcs.firePropertyChange(PROP_VALID, null, null);
    }
}

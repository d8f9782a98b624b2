package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "MoleculeDisplay",
        displayName = "#AdvancedOption_DisplayName_MoleculeDisplay",
        keywords = "#AdvancedOption_Keywords_MoleculeDisplay",
        keywordsCategory = "Settings/MoleculeDisplay",
        position = 400
)
public final class MoleculeDisplayOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final PropertyChangeListener changeTracker = e -> changed = true;
    private MoleculeDisplayOptionsPanel panel;
    private boolean changed;

    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
    }

    @Override
    public void cancel() {
        // nothing is stored before applyChanges
    }

    @Override
    public boolean isValid() {
        return true;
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

    private MoleculeDisplayOptionsPanel getPanel() {
        if (panel == null) {
            pcs.addPropertyChangeListener(OptionsPanelController.PROP_CHANGED, changeTracker);
            panel = new MoleculeDisplayOptionsPanel(pcs);
        }
        return panel;
    }
}

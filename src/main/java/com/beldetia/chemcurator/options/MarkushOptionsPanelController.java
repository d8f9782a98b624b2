package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "Markush",
        displayName = "#AdvancedOption_DisplayName_Markush",
        keywords = "#AdvancedOption_Keywords_Markush",
        keywordsCategory = "Settings/Markush",
        position = 300
)
public final class MarkushOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final PropertyChangeListener changeTracker = e -> changed = true;
    private MarkushOptionsPanel panel;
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

    private MarkushOptionsPanel getPanel() {
        if (panel == null) {
            pcs.addPropertyChangeListener(OptionsPanelController.PROP_CHANGED, changeTracker);
            panel = new MarkushOptionsPanel(pcs);
        }
        return panel;
    }
}

/*
 * Controller of the molecule display page, fourth in the Settings category. The panel gets the
 * change support directly and must fire PROP_CHANGED on it for the page to count as changed;
 * validation is the base default, which always passes.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "MoleculeDisplay",
        displayName = "#AdvancedOption_DisplayName_MoleculeDisplay",
        keywords = "#AdvancedOption_Keywords_MoleculeDisplay",
        keywordsCategory = "Settings/MoleculeDisplay",
        position = 400
)
public final class MoleculeDisplayOptionsPanelController extends SettingsPanelController<MoleculeDisplayOptionsPanel> {

    @Override
    MoleculeDisplayOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new MoleculeDisplayOptionsPanel(changeSupport);
    }

    @Override
    void load(MoleculeDisplayOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(MoleculeDisplayOptionsPanel panel) {
        panel.store();
    }
}

/*
 * Controller of the Markush page. Its panel receives the change support itself and fires on it,
 * which the base constructor's listener turns into the changed flag; validation is the base
 * default, which always passes.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "Markush",
        displayName = "#AdvancedOption_DisplayName_Markush",
        keywords = "#AdvancedOption_Keywords_Markush",
        keywordsCategory = "Settings/Markush",
        position = 300
)
public final class MarkushOptionsPanelController extends SettingsPanelController<MarkushOptionsPanel> {

    @Override
    MarkushOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new MarkushOptionsPanel(changeSupport);
    }

    @Override
    void load(MarkushOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(MarkushOptionsPanel panel) {
        panel.store();
    }
}

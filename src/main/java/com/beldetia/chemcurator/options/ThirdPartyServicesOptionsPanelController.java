/*
 * Controller of the third-party services page, last at position 600. The panel receives this
 * controller and reports edits through changed(), which also makes the dialog recheck validity;
 * load, store and validation are done by the panel itself.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "ThirdPartyServicesOptions",
        displayName = "#AdvancedOption_DisplayName_ThirdPartyServices",
        keywords = "#AdvancedOption_Keywords_ThirdPartyServices",
        keywordsCategory = "Settings/ThirdPartyServicesOptions",
        position = 600
)
public final class ThirdPartyServicesOptionsPanelController extends SettingsPanelController<ThirdPartyServicesOptionsPanel> {

    @Override
    ThirdPartyServicesOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new ThirdPartyServicesOptionsPanel(this);
    }

    @Override
    void load(ThirdPartyServicesOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(ThirdPartyServicesOptionsPanel panel) {
        panel.store();
    }

    @Override
    boolean valid(ThirdPartyServicesOptionsPanel panel) {
        return panel.valid();
    }
}

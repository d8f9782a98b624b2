/*
 * Controller of the sharing page at position 500; the panel is given this controller so its edits
 * can call changed(), and load, store and validation all go to the panel.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "SharingOptions",
        displayName = "#AdvancedOption_DisplayName_Sharing",
        keywords = "#AdvancedOption_Keywords_Sharing",
        keywordsCategory = "Settings/SharingOptions",
        position = 500
)
public final class SharingOptionsPanelController extends SettingsPanelController<SharingOptionsPanel> {

    @Override
    SharingOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new SharingOptionsPanel(this);
    }

    @Override
    void load(SharingOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(SharingOptionsPanel panel) {
        panel.store();
    }

    @Override
    boolean valid(SharingOptionsPanel panel) {
        return panel.valid();
    }
}

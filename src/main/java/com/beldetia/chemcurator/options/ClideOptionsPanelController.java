/*
 * Controller of the Clide page, delegating load, store and validation to ClideOptionsPanel, which
 * receives this controller so its edits can call changed(). The most recently constructed instance
 * is kept in a static field, letting other code ask whether the page has unstored edits without
 * holding the controller.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "ClideOptions",
        displayName = "#AdvancedOption_DisplayName_Clide",
        keywords = "#AdvancedOption_Keywords_Clide",
        keywordsCategory = "Settings/ClideOptions",
        position = 200
)
public final class ClideOptionsPanelController extends SettingsPanelController<ClideOptionsPanel> {

    private static ClideOptionsPanelController instance;

    public ClideOptionsPanelController() {
        instance = this;
    }

    /**
     * Whether the page holds changes not stored yet.
     */
    public static boolean isChangedStatic() {
        // False while no instance has been constructed.
        return instance != null && instance.isChanged();
    }

    @Override
    ClideOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new ClideOptionsPanel(this);
    }

    @Override
    void load(ClideOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(ClideOptionsPanel panel) {
        panel.store();
    }

    @Override
    boolean valid(ClideOptionsPanel panel) {
        return panel.valid();
    }
}

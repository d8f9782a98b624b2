/*
 * Controller of the document annotation page, first among the Settings pages at position 100,
 * delegating load, store and validation to its panel. The panel gets this controller, so its edits
 * go through changed(), which marks the page changed and makes the dialog recheck validity;
 * FileImportVisualPanel opens this page by its id.
 */
package com.beldetia.chemcurator.options;

import java.beans.PropertyChangeSupport;

import org.netbeans.spi.options.OptionsPanelController;

@OptionsPanelController.SubRegistration(
        location = "Settings",
        id = "DocumentAnnotationOptions",
        displayName = "#AdvancedOption_DisplayName_DocumentAnnotation",
        keywords = "#AdvancedOption_Keywords_DocumentAnnotation",
        keywordsCategory = "Settings/DocumentAnnotationOptions",
        position = 100
)
public final class DocumentAnnotationOptionsPanelController extends SettingsPanelController<DocumentAnnotationOptionsPanel> {

    @Override
    DocumentAnnotationOptionsPanel createPanel(PropertyChangeSupport changeSupport) {
        return new DocumentAnnotationOptionsPanel(this);
    }

    @Override
    void load(DocumentAnnotationOptionsPanel panel) {
        panel.load();
    }

    @Override
    void store(DocumentAnnotationOptionsPanel panel) {
        panel.store();
    }

    @Override
    boolean valid(DocumentAnnotationOptionsPanel panel) {
        return panel.valid();
    }
}

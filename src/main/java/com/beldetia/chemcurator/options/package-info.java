/**
 * The Settings category of Tools > Options, which holds the curator's option pages.
 */
@OptionsPanelController.ContainerRegistration(
        id = "Settings",
        categoryName = "#OptionsCategory_Name_Settings",
        iconBase = "com/beldetia/chemcurator/icons/settings32.png",
        keywords = "#OptionsCategory_Keywords_Settings",
        keywordsCategory = "Settings",
        position = 900
)
package com.beldetia.chemcurator.options;

import org.netbeans.spi.options.OptionsPanelController;

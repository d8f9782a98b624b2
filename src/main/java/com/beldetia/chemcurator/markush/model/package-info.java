/**
 * Markush structures of a project. New ones come from the Markush.mrv file template.
 */
@TemplateRegistration(folder = "ChemCurator", content = "Markush.mrv", displayName = "#Templates_Markush",
        iconBase = "com/beldetia/chemcurator/icons/markush.png", position = 200)
package com.beldetia.chemcurator.markush.model;

import org.netbeans.api.templates.TemplateRegistration;

/**
 * Structure lists of a project. New ones come from the StructureList.sdf file template.
 */
@TemplateRegistration(folder = "ChemCurator", content = "StructureList.sdf", displayName = "#Templates_StructureList",
        iconBase = "com/beldetia/markushsuite/icons/compounds.png", position = 100)
package com.beldetia.chemcurator.structurelist.model;

import org.netbeans.api.templates.TemplateRegistration;

/*
 * Looks up the localized title of the structure list window through NbBundle, using this package's
 * resource bundle.
 */
package com.beldetia.chemcurator.structurelist.view;

import org.openide.util.NbBundle;

/**
 * Bundle file for generated TopComponent.
 *
 */
class Bundle {

    static String CTL_StructureListTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_StructureListTopComponent");
    }

    private Bundle() { }

}

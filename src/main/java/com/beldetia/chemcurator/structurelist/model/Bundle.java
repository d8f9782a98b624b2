/*
 * Reads the localized structure list loader label from this package's resource bundle.
 */
package com.beldetia.chemcurator.structurelist.model;

import org.openide.util.NbBundle;

class Bundle {
    static String LBL_Molecule_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_Molecule_LOADER");
    }
    private Bundle() {}
}

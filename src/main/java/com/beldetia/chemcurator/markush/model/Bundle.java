package com.beldetia.chemcurator.markush.model;

import org.openide.util.NbBundle;

/**
 * Resource bundle for {@code com.beldetia.chemcurator.markush.model} package.
 */
class Bundle {
    /**
     * Returns localized resource value.
     * @return localized value
     */
    static String LBL_Markush_LOADER() {
        // Returns the Markush loader label stored under the key of the same name.
        return NbBundle.getMessage(Bundle.class, "LBL_Markush_LOADER");
    }
    private Bundle() {
    }
}

/*
 * Static accessors that look up localized options-category name and keyword strings by key through
 * NbBundle.
 */
package com.beldetia.chemcurator.options;

import org.openide.util.NbBundle;

class Bundle {

    static String OptionsCategory_Name_Settings() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Name_Settings");
    }

    static String OptionsCategory_Keywords_Settings() {
        return NbBundle.getMessage(Bundle.class, "OptionsCategory_Keywords_Settings");
    }

    private Bundle() {
    }
}

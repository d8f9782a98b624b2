/*
 * Fetches the localized label for the notes file type from this package's resource bundle.
 */
package com.beldetia.chemcurator.notes.model;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_NOTES_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_NOTES_LOADER");
    }

    private Bundle() {
    }
}

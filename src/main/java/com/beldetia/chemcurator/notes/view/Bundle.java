/*
 * Fetches the localized title of the notes window from this package's resource bundle.
 */
package com.beldetia.chemcurator.notes.view;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_NotesTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_NotesTopComponent");
    }

    private Bundle() {
    }
}

/*
 * Looks up the localized file import display name from this package's resource bundle through
 * NbBundle.
 */
package com.beldetia.chemcurator.project.file;

import org.openide.util.NbBundle;

class Bundle {

    static String FileImport_displayName() {
        return NbBundle.getMessage(Bundle.class, "FileImport_displayName");
    }

    private Bundle() {
    }
}

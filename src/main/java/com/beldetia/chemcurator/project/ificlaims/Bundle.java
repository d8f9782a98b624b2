/*
 * Looks up the localized IFI CLAIMS display name in this package's resource bundle.
 */
package com.beldetia.chemcurator.project.ificlaims;

import org.openide.util.NbBundle;

class Bundle {

    static String IfiClaims_displayName() {
        return NbBundle.getMessage(Bundle.class, "IfiClaims_displayName");
    }

    private Bundle() {
    }

}

/*
 * Looks up the display-name text from this package's NetBeans resource bundle on each call.
 */
package com.beldetia.chemcurator.project.google;

import org.openide.util.NbBundle;

class Bundle {
    static String GooglePatent_displayName() {
        return NbBundle.getMessage(Bundle.class, "GooglePatent_displayName");
    }
    private Bundle() {
    }
}

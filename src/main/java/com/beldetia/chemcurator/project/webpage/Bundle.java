/*
 * Looks up the localized display name for web page projects in this package's resource bundle.
 */
package com.beldetia.chemcurator.project.webpage;

import org.openide.util.NbBundle;

class Bundle {

    static String WebPage_displayName() {
        return NbBundle.getMessage(Bundle.class, "WebPage_displayName");
    }

    private Bundle() {
    }
}

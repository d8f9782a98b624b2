/*
 * Supplies the localized window name for the document viewer from this package's resource bundle.
 */
package com.beldetia.chemcurator.document.view;

import org.openide.util.NbBundle;

/**
 * Curator document module resource bundle
 */
class Bundle {
    static String CTL_DocumentViewerTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_DocumentViewerTopComponent");
    }
    private Bundle() {
    }
}

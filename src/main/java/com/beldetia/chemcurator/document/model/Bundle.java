/*
 * Supplies the localized loader display name for HTML documents from this package's resource
 * bundle.
 */
package com.beldetia.chemcurator.document.model;

import org.openide.util.NbBundle;

/**
 * Curator document module resource bundle
 */
class Bundle {
    static String LBL_DocumentDataObject_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_DocumentDataObject_LOADER");
    }
    private Bundle() {
    }
}

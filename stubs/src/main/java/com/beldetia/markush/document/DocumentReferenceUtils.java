/*
 * Stand-in for the maker's Markush document library (com.beldetia.markush.document), which cannot
 * be had: where a molecule keeps its reference to the document.
 */
package com.beldetia.markush.document;

import beldetia.struc.Molecule;

public final class DocumentReferenceUtils {

    public static final String REFERENCE_PROPERTY = "Reference";

    private DocumentReferenceUtils() {
    }

    public static void setReferenceProperty(Molecule mol, String reference) {
        mol.setPropertyObject(REFERENCE_PROPERTY, reference);
    }
}

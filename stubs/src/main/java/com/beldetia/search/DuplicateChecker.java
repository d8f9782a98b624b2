/*
 * Stand-in for the maker's search library (com.beldetia.search), which cannot be had: duplicate
 * structures found by comparing canonical SMILES through CDK.
 */
package com.beldetia.search;

import beldetia.struc.Molecule;

public final class DuplicateChecker {

    private DuplicateChecker() {
    }

    /**
     * Whether the two structures are the same compound; names and properties do not count.
     */
    public static boolean areDuplicates(Molecule a, Molecule b) {
        throw new UnsupportedOperationException("TODO");
    }
}

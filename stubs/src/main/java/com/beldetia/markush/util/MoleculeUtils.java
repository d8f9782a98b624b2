/*
 * Stand-in for the maker's Markush utilities (com.beldetia.markush.util), which cannot be had:
 * reading structure files, substructure and similarity search, through CDK.
 */
package com.beldetia.markush.util;

import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class MoleculeUtils {

    private MoleculeUtils() {
    }

    /**
     * Reads every structure of a file (sdf, mrv, mol, smiles); an empty file gives an empty list.
     */
    public static List<Molecule> readMolecules(File file) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Whether the query is a substructure of the target; R atoms and "*" of the query match any
     * atom.
     */
    public static boolean isSubstructure(Molecule query, Molecule target) {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Tanimoto similarity of the two structures' fingerprints, from 0 to 1.
     */
    public static double similarity(Molecule a, Molecule b) {
        throw new UnsupportedOperationException("TODO");
    }
}

/*
 * Stand-in for the maker's search library (com.beldetia.search), which cannot be had: duplicate
 * structures found by comparing canonical SMILES through CDK.
 */
package com.beldetia.search;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;

import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public final class DuplicateChecker {

    private DuplicateChecker() {
    }

    /**
     * Whether the two structures are the same compound; names and properties do not count. The
     * canonical isomeric SMILES (aromaticity perceived, explicit hydrogens folded in) are
     * compared; an empty structure or one that cannot be written is no duplicate.
     */
    public static boolean areDuplicates(Molecule a, Molecule b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return false;
        }
        try {
            return canonicalSmiles(a).equals(canonicalSmiles(b));
        } catch (IOException e) {
            return false;
        }
    }

    private static String canonicalSmiles(Molecule mol) throws IOException {
        Molecule heavy = mol instanceof RxnMolecule ? mol : new Molecule(
                AtomContainerManipulator.suppressHydrogens(mol.copyWithImplicitHydrogens()));
        return MolExporter.exportToFormat(heavy, "smiles");
    }
}

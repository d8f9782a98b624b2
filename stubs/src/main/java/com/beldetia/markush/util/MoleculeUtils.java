/*
 * Stand-in for the maker's Markush utilities (com.beldetia.markush.util), which cannot be had:
 * reading structure files, substructure and similarity search, through CDK.
 */
package com.beldetia.markush.util;

import beldetia.marvin.io.formats.MoleculeImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.fingerprint.CircularFingerprinter;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.similarity.Tanimoto;

public final class MoleculeUtils {

    private static final Aromaticity AROMATICITY =
            new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.all(6)));

    private MoleculeUtils() {
    }

    /**
     * Reads every structure of a file (sdf, mrv, mol, smiles); an empty file gives an empty list.
     */
    public static List<Molecule> readMolecules(File file) throws IOException {
        List<Molecule> molecules = new ArrayList<>();
        MoleculeImporter importer = new MoleculeImporter(new FileInputStream(file));
        try {
            for (Molecule mol = importer.read(); mol != null; mol = importer.read()) {
                molecules.add(mol);
            }
        } catch (IOException e) {
            throw new IOException("Cannot read the structures of " + file.getName() + ": "
                    + e.getMessage(), e);
        } finally {
            importer.close();
        }
        return molecules;
    }

    /**
     * Whether the query is a substructure of the target; R atoms and "*" of the query match any
     * atom. Aromaticity is perceived on both, so Kekulé and aromatic forms match each other.
     */
    public static boolean isSubstructure(Molecule query, Molecule target) {
        if (query.isEmpty()) {
            return true;
        }
        try {
            IAtomContainer q = aromaticCopy(query);
            IAtomContainer t = aromaticCopy(target);
            // pseudo atoms of the query become "any atom"
            QueryAtomContainer pattern = QueryAtomContainer.create(q, Expr.Type.ALIPHATIC_ELEMENT,
                    Expr.Type.AROMATIC_ELEMENT, Expr.Type.FORMAL_CHARGE,
                    Expr.Type.SINGLE_OR_AROMATIC, Expr.Type.ALIPHATIC_ORDER);
            return Pattern.findSubstructure(pattern).matches(t);
        } catch (CDKException e) {
            return false;
        }
    }

    /**
     * Tanimoto similarity of the two structures' ECFP4 fingerprints, from 0 to 1.
     */
    public static double similarity(Molecule a, Molecule b) {
        if (a.isEmpty() || b.isEmpty()) {
            return 0;
        }
        try {
            CircularFingerprinter fingerprinter =
                    new CircularFingerprinter(CircularFingerprinter.CLASS_ECFP4);
            return Tanimoto.calculate(fingerprinter.getBitFingerprint(aromaticCopy(a)),
                    fingerprinter.getBitFingerprint(aromaticCopy(b)));
        } catch (CDKException e) {
            return 0;
        }
    }

    /**
     * A copy with every implicit hydrogen count set and aromaticity perceived.
     */
    private static IAtomContainer aromaticCopy(Molecule mol) throws CDKException {
        IAtomContainer copy = mol.copyWithImplicitHydrogens();
        AROMATICITY.apply(copy);
        return copy;
    }
}

/*
 * Stand-in for the maker's format library (beldetia.formats), which cannot be had: writes
 * structures through CDK in the formats "smiles", "cxsmiles[:options]", "mol", "sdf", "mrv" and
 * the binary "vmn".
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;

public class MolExporter {

    public MolExporter(OutputStream out, String format) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean write(Molecule mol) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public static byte[] exportToBinFormat(Molecule mol, String format) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}

/*
 * Stand-in for the maker's format library (beldetia.marvin.io.formats), which cannot be had:
 * reads the structures of a stream one by one, whatever format MolExporter wrote.
 */
package beldetia.marvin.io.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;

public class MoleculeImporter {

    public MoleculeImporter(InputStream in) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * @return the next structure, or null at the end of the stream
     */
    public Molecule read() throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}

/*
 * Stand-in for the maker's format library (beldetia.marvin.io.formats), which cannot be had:
 * reads the structures of a stream one by one, whatever format MolExporter wrote: SD records
 * ("sdf", "mrv", "mol") or one SMILES/CXSMILES per line.
 */
package beldetia.marvin.io.formats;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class MoleculeImporter {

    /** A molfile counts line: two right-aligned three-column numbers first. */
    private static final Pattern COUNTS_LINE = Pattern.compile("[ \\d]{2}\\d[ \\d]{2}\\d.*");
    private static final int COUNTS_LINE_INDEX = 3;

    private final BufferedReader reader;
    /** Whether the stream holds SD records; null until the first read looks. */
    private Boolean sdRecords;

    public MoleculeImporter(InputStream in) throws IOException {
        this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * @return the next structure, or null at the end of the stream
     */
    public Molecule read() throws IOException {
        if (sdRecords == null) {
            sdRecords = startsWithMolfile();
        }
        return sdRecords ? readRecord() : readSmilesLine();
    }

    public void close() throws IOException {
        reader.close();
    }

    private boolean startsWithMolfile() throws IOException {
        reader.mark(1 << 16);
        String line = null;
        for (int i = 0; i <= COUNTS_LINE_INDEX; i++) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
        }
        reader.reset();
        return line != null && COUNTS_LINE.matcher(line).matches();
    }

    private Molecule readRecord() throws IOException {
        StringBuilder record = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null && !line.equals("$$$$")) {
            record.append(line).append('\n');
        }
        if (record.toString().isBlank()) {
            return null;
        }
        if (record.indexOf("M  END") < 0) {
            throw new IOException("Invalid SD record: no \"M  END\" line.");
        }
        return MolImporter.importMol(record.toString());
    }

    private Molecule readSmilesLine() throws IOException {
        String line;
        do {
            line = reader.readLine();
        } while (line != null && line.isBlank());
        return line == null ? null : MolImporter.importMol(line);
    }
}

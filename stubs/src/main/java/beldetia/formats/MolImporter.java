/*
 * Stand-in for the maker's format library (beldetia.formats), which cannot be had: reads one
 * structure from text through CDK.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

public final class MolImporter {

    private static final Pattern R_LABEL = Pattern.compile("R\\d*|R#");
    private static final String MOLFILE_END = "M  END";
    private static final Pattern MOLFILE_END_LINE = Pattern.compile("^M  END", Pattern.MULTILINE);

    private MolImporter() {
    }

    /**
     * Reads SMILES, CXSMILES (with the name and properties MolExporter writes), reaction SMILES
     * (as RxnMolecule) or an MDL molfile, which may be followed by SD data fields. A structure
     * with R atoms comes back as RgMolecule.
     */
    public static Molecule importMol(String text) throws IOException {
        if (text == null || text.isBlank()) {
            throw new IOException("No structure to read: the text is empty.");
        }
        return MOLFILE_END_LINE.matcher(text).find() ? readSdRecord(text)
                : readSmiles(text.strip());
    }

    private static Molecule readSdRecord(String text) throws IOException {
        String[] lines = text.split("\\R", -1);
        int end = 0;
        while (!lines[end].startsWith(MOLFILE_END)) {
            end++;
        }
        String molfile = String.join("\n", Arrays.copyOfRange(lines, 0, end + 1)) + "\n";
        IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();
        IAtomContainer container;
        try {
            if (molfile.contains("V3000")) {
                try (MDLV3000Reader reader = new MDLV3000Reader(new StringReader(molfile))) {
                    container = reader.read(builder.newAtomContainer());
                }
            } else {
                try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(molfile))) {
                    container = reader.read(builder.newAtomContainer());
                }
            }
        } catch (CDKException | RuntimeException e) {
            // the reader also fails with unchecked exceptions on malformed lines
            throw new IOException("Invalid molfile: " + e, e);
        }
        Molecule mol = wrap(container);
        String title = container.getTitle();
        mol.setName(title == null || title.isBlank() ? null : title.strip());
        readDataFields(Arrays.copyOfRange(lines, end + 1, lines.length), mol);
        return mol;
    }

    /**
     * Reads the SD data fields ("> <key>" then the value lines up to a blank line).
     */
    private static void readDataFields(String[] lines, Molecule mol) {
        String key = null;
        StringBuilder value = new StringBuilder();
        for (String line : lines) {
            if (line.equals("$$$$")) {
                break;
            }
            if (line.startsWith(">")) {
                putField(mol, key, value);
                key = fieldKey(line);
                value.setLength(0);
            } else if (key != null && line.isEmpty()) {
                putField(mol, key, value);
                key = null;
            } else if (key != null) {
                value.append(value.length() == 0 ? "" : "\n").append(line);
            }
        }
        putField(mol, key, value);
    }

    private static String fieldKey(String header) {
        int start = header.indexOf('<');
        int end = header.indexOf('>', start + 1);
        if (start < 0 || end < 0) {
            return header.substring(1).strip();
        }
        return header.substring(start + 1, end);
    }

    private static void putField(Molecule mol, String key, CharSequence value) {
        if (key != null) {
            mol.setPropertyObject(key, value.toString());
        }
    }

    /**
     * Reads "SMILES [|cx block|] [name]", then optional TAB-separated key=value properties, with
     * names, keys and values escaped as {@link MolExporter} writes them.
     */
    private static Molecule readSmiles(String line) throws IOException {
        String[] fields = line.split("\t");
        String head = fields[0];
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        Molecule mol;
        String title;
        try {
            if (isReaction(head)) {
                IReaction reaction = parser.parseReactionSmiles(head);
                title = reaction.getProperty(CDKConstants.TITLE);
                mol = new RxnMolecule(ReactionManipulator.toMolecule(reaction));
            } else {
                IAtomContainer container = parser.parseSmiles(head);
                title = container.getTitle();
                mol = wrap(container);
            }
        } catch (CDKException e) {
            throw new IOException("Invalid SMILES \"" + head + "\": " + e.getMessage(), e);
        }
        if (title != null && !title.isBlank()) {
            mol.setName(unescape(title.strip()));
        }
        for (int i = 1; i < fields.length; i++) {
            int eq = separatorIndex(fields[i]);
            if (eq < 0) {
                throw new IOException(
                        "Invalid property \"" + fields[i] + "\": key=value expected.");
            }
            mol.setPropertyObject(unescape(fields[i].substring(0, eq)),
                    unescape(fields[i].substring(eq + 1)));
        }
        return mol;
    }

    /**
     * Whether the SMILES (up to the first blank) has a '>' outside brackets.
     */
    private static boolean isReaction(String head) {
        int depth = 0;
        for (char c : head.toCharArray()) {
            if (Character.isWhitespace(c)) {
                return false;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the index of the first '=' that is not escaped, or -1
     */
    private static int separatorIndex(String field) {
        for (int i = 0; i < field.length(); i++) {
            if (field.charAt(i) == '\\') {
                i++;
            } else if (field.charAt(i) == '=') {
                return i;
            }
        }
        return -1;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                sb.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Molecule wrap(IAtomContainer container) {
        return hasRAtoms(container) ? new RgMolecule(container) : new Molecule(container);
    }

    private static boolean hasRAtoms(IAtomContainer container) {
        for (IAtom atom : container.atoms()) {
            if (atom instanceof IPseudoAtom
                    && R_LABEL.matcher(String.valueOf(((IPseudoAtom) atom).getLabel())).matches()) {
                return true;
            }
        }
        return false;
    }
}

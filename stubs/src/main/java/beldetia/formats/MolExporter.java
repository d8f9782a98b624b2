/*
 * Stand-in for the maker's format library (beldetia.formats), which cannot be had: writes
 * structures through CDK in the formats "smiles", "cxsmiles[:options]", "mol", "sdf", "mrv" and
 * the binary "vmn".
 *
 * Formats are given as "name" or "name:options", the options separated by ',' or ':'.
 * - "smiles": canonical isomeric SMILES with aromatic symbols.
 * - "cxsmiles": CXSMILES; option "+c" adds the coordinates, "name" the molecule's name and
 *   "T<key>" the property <key>. A line reads "SMILES[ |cx block|][ name]", then for each
 *   property present a TAB and "key=value". In names, keys and values a backslash, TAB, LF and CR
 *   are written as \\, \t, \n and \r, and in keys '=' as \=.
 * - "mol": an MDL V2000 molfile, the name as title; 2D coordinates are made when there are none.
 * - "sdf" and "mrv": an SD record, the molfile followed by each property as a data field. R atoms
 *   are written as R# with "M  RGP", which reads back as pseudo atoms R1, R2, ...
 * - "vmn" (exportToBinFormat only): the binary form cannot be had; the UTF-8 bytes of the molfile.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.ReactionManipulator;

public class MolExporter {

    private static final Aromaticity AROMATICITY =
            new Aromaticity(Aromaticity.Model.Daylight, Cycles.or(Cycles.all(), Cycles.all(6)));
    private static final Set<String> TEXT_FORMATS =
            Set.of("smiles", "cxsmiles", "mol", "sdf", "mrv");

    private final OutputStream out;
    private final String format;
    private final boolean lineFormat;

    public MolExporter(OutputStream out, String format) throws IOException {
        String type = type(format);
        if (!TEXT_FORMATS.contains(type)) {
            throw new IOException("Unsupported format: " + format);
        }
        this.out = out;
        this.format = format;
        this.lineFormat = type.endsWith("smiles");
    }

    /**
     * Writes one structure: a line for SMILES formats, a record for the others.
     */
    public boolean write(Molecule mol) throws IOException {
        String text = exportToFormat(mol, format);
        out.write((lineFormat ? text + "\n" : text).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public void close() throws IOException {
        out.close();
    }

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        String type = type(format);
        List<String> options = options(format);
        try {
            switch (type) {
                case "smiles":
                    return smiles(mol, SmiFlavor.Isomeric | SmiFlavor.UseAromaticSymbols);
                case "cxsmiles":
                    return cxsmiles(mol, options);
                case "mol":
                    return molfile(mol);
                case "sdf":
                case "mrv":
                    return molfile(mol) + dataFields(mol) + "$$$$\n";
                default:
                    throw new IOException("Unsupported format: " + format);
            }
        } catch (CDKException | IllegalArgumentException e) {
            throw new IOException("Cannot write the structure as " + type + ": " + e.getMessage(),
                    e);
        }
    }

    public static byte[] exportToBinFormat(Molecule mol, String format) throws IOException {
        if (!"vmn".equals(type(format))) {
            throw new IOException("Unsupported binary format: " + format);
        }
        return exportToFormat(mol, "mol").getBytes(StandardCharsets.UTF_8);
    }

    private static String type(String format) {
        return format.split(":", 2)[0].strip().toLowerCase(Locale.ROOT);
    }

    private static List<String> options(String format) {
        String[] parts = format.split(":", 2);
        return parts.length < 2 ? List.of() : Arrays.asList(parts[1].split("[,:]"));
    }

    private static String cxsmiles(Molecule mol, List<String> options) throws CDKException {
        int flavor = SmiFlavor.Isomeric | SmiFlavor.CxSmiles;
        if (options.contains("+c")) {
            int dim = mol.getDim();
            if (dim == 3) {
                flavor |= SmiFlavor.Cx3dCoordinates;
            } else if (dim == 2) {
                flavor |= SmiFlavor.Cx2dCoordinates;
            }
        }
        StringBuilder sb = new StringBuilder(smiles(mol, flavor));
        String name = mol.getName();
        if (options.contains("name") && name != null && !name.isBlank()) {
            sb.append(' ').append(escape(name.strip(), false));
        }
        for (String option : options) {
            if (option.length() > 1 && option.startsWith("T")) {
                String key = option.substring(1);
                Object value = mol.getPropertyObject(key);
                if (value != null) {
                    sb.append('\t').append(escape(key, true)).append('=')
                            .append(escape(String.valueOf(value), false));
                }
            }
        }
        return sb.toString();
    }

    private static String escape(String s, boolean key) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '=':
                    sb.append(key ? "\\=" : "=");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Canonical SMILES, with stereo through CDK's InChI module; reactions as reaction SMILES.
     * With aromatic symbols the aromaticity is perceived first, so Kekulé and aromatic inputs give
     * the same text.
     */
    private static String smiles(Molecule mol, int flavor) throws CDKException {
        IAtomContainer copy = mol.copyWithImplicitHydrogens();
        if (mol instanceof RxnMolecule) {
            return new SmilesGenerator(flavor).create(ReactionManipulator.toReaction(copy));
        }
        if ((flavor & SmiFlavor.UseAromaticSymbols) != 0) {
            AROMATICITY.apply(copy);
        }
        return new SmilesGenerator(flavor | SmiFlavor.Canonical).create(copy);
    }

    private static String molfile(Molecule mol) throws CDKException, IOException {
        IAtomContainer copy = mol.copyWithImplicitHydrogens();
        if (!copy.isEmpty() && mol.getDim() == 0) {
            try {
                new StructureDiagramGenerator().generateCoordinates(copy);
            } catch (CDKException e) {
                // a structure the layout cannot handle is written with its atoms at the origin
            }
        }
        String name = mol.getName();
        copy.setTitle(name == null ? null : name.replaceAll("\\R", " "));
        StringWriter text = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(text)) {
            writer.write(copy);
        }
        return text.toString();
    }

    /**
     * The properties as SD data fields; blank lines, which would end a field, are left out.
     */
    private static String dataFields(Molecule mol) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : mol.properties().entrySet()) {
            if (e.getValue() != null) {
                sb.append("> <").append(e.getKey()).append(">\n");
                for (String line : String.valueOf(e.getValue()).split("\\R")) {
                    if (!line.isEmpty()) {
                        sb.append(line).append('\n');
                    }
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}

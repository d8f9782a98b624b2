/*
 * Turns an input document into an annotated HTML file plus a resources folder. annotate runs
 * DocumentAnnotatorRunner into a temp folder, copies everything but the annotated document to the
 * output folder, parses that document with jsoup, then edits that one tree in order: copying
 * locally referenced files from the input folder, shrinking PDF page images, moving top-level
 * output files into resources and relinking them, and rewriting structure attributes. Only then is
 * the tree written to the output file, so these steps depend on their order.
 */
package com.beldetia.chemcurator.document;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.naming.document.D2SOptions;
import beldetia.naming.document.annotate.DocumentAnnotator;
import beldetia.naming.document.annotate.DocumentAnnotatorOptions;
import beldetia.naming.document.annotate.DocumentAnnotatorRunner;
import beldetia.struc.Molecule;

import com.beldetia.markush.util.ExtendedFileUtils;
import com.beldetia.markushsuite.util.CuratorDictionaryUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.openide.filesystems.FileUtil;

public final class CuratorDocumentAnnotator {

    private static final Logger logger = Logger.getLogger(CuratorDocumentAnnotator.class.getName());
    public static final String STRUCTURE_FORMAT = "cxsmiles:Ttype,+c";
    public static final String NAME_STRUCTURE_FORMAT = "cxsmiles:Ttype:name";
    public static final String RESOURCES_DIR_NAME = "resources";
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final double IMAGE_SCALE_FACTOR = 0.5;
    private static final String SMILES_ATTR = "smiles";
    private static final String SOURCE_ATTR = "data-source";
    private static final String NAME_ATTR = "data-name";

    private CuratorDocumentAnnotator() {
    }

    /**
     * outputFile must have a parent directory, which is created when absent. Null options fall
     * back to defaults, but a supplied d2sOptions is changed in place. Any failure after the
     * folder step, IOException included, is rethrown wrapped in an IOException with a generic
     * message.
     */
    public static void annotate(File inputFile, File outputFile, DocumentAnnotatorOptions options, D2SOptions d2sOptions) throws IOException {
        if (!inputFile.exists()) {
            throw new IOException("Input file does not exist.");
        }
        if (!inputFile.canRead()) {
            throw new IOException("Cannot read input file.");
        }

        // run the annotation
        DocumentAnnotator annotator = new DocumentAnnotator(inputFile);
        // Support is decided before any folder is created, so an unsupported file creates nothing;
        // PDF input gets its own message.
        if (!annotator.isAnnotationSupported()) {
            String ext = FilenameUtils.getExtension(inputFile.getPath());
            if ("pdf".equalsIgnoreCase(ext)) {
                throw new IOException("PDF annotation is not supported on your system.");
            } else {
                throw new IOException("Unsupported file format.");
            }
        }
        File outputDir = outputFile.getParentFile();
        if (!outputDir.exists()) {
            try {
                FileUtil.createFolder(outputDir);
            } catch (IOException ioex) {
                throw new IOException("Failed to create project folder.", ioex);
            }
        }

        try {
            File tempOutputDir = createTempDir(inputFile.getName()); // created in a temp folder
            // annotatedDocFile lies inside tempOutputDir; the copy filter uses only its name, and
            // its content reaches the output solely through the parsed and edited jsoup tree.
            File annotatedDocFile = DocumentAnnotatorRunner.annotate(inputFile, tempOutputDir, checkOptions(options), setDictionaryOptions(d2sOptions), false);

            // copy the annotation output, except the annotated document itself, to the output folder
            FileUtils.copyDirectory(tempOutputDir, outputDir, excludeFileFilter(annotatedDocFile));
            Document d = Jsoup.parse(annotatedDocFile, DEFAULT_ENCODING);

            // copy the resources referenced relative to the input document to the output folder
            copyHtmlResources(d, inputFile.getParentFile(), outputDir);

            // decrease the size of the page images of PDF input
            String inputExtension = FilenameUtils.getExtension(inputFile.getName());
            // Must run before organizeResources, because compressImages lists only the top level
            // of outputDir and the page images are moved into the resources subfolder afterwards.
            if ("pdf".equalsIgnoreCase(inputExtension)) {
                compressImages(outputDir);
            }

            organizeResources(outputFile, d, outputDir);
            removeMoleculeProperties(d);
            // The tree is serialized once, after every edit, and only after the other files were
            // moved out of outputDir.
            writeHtml(d, outputFile);
            ExtendedFileUtils.safeDelete(tempOutputDir);

        } catch (Exception ex) {
            throw new IOException("Error during document annotation.", ex);
        }
    }

    /**
     * Removes the properties from structures after they have been copied to
     * HTML attributes.
     *
     * @param d the document
     */
    private static void removeMoleculeProperties(Document d) {
        // Each element with a smiles attribute is parsed as a molecule; its name goes to data-name
        // and its type property, mapped by mapD2STypeToSource, to data-source, so type systematic
        // gives Systematic name. Properties are then cleared so the re-exported cxsmiles no longer
        // carries them, with +c added only when the dimension is not 0.
        for (Element e : d.getElementsByAttribute(SMILES_ATTR)) {
            String smiles = e.attr(SMILES_ATTR);
            try {
                Molecule mol = MolImporter.importMol(smiles);
                String name = mol.getName();
                if (StringUtils.isNotBlank(name)) {
                    e.attr(NAME_ATTR, name);
                }
                String source = (String) mol.getPropertyObject("type");
                if (StringUtils.isNotBlank(source)) {
                    e.attr(SOURCE_ATTR, mapD2STypeToSource(source));
                }
                mol.properties().clear();
                if (mol.getDim() == 0) {
                    e.attr(SMILES_ATTR, MolExporter.exportToFormat(mol, "cxsmiles"));
                } else {    //with coordinates
                    e.attr(SMILES_ATTR, MolExporter.exportToFormat(mol, "cxsmiles:+c"));
                }
            } catch (IOException ex) {
                // leave the element unchanged
            }
        }
    }

    /**
     * Known types get a fixed label; any other string only has its first letter capitalized, so
     * xyz becomes Xyz. Callers pass only non-blank strings, since a switch on a null String
     * throws.
     */
    private static String mapD2STypeToSource(String type) {
        switch (type) {
            case "common":
                return "Common name";
            case "systematic":
                return "Systematic name";
            case "generic":
                return "Generic name";
            case "OSR":
                return "Image";
            case "custom":
                return "User dictionary";
            default:
                return StringUtils.capitalize(type);
        }
    }

    /**
     * Null is replaced by defaults whose only explicit setting is NAME_STRUCTURE_FORMAT; a
     * non-null object passes through unchanged, without that format being applied.
     */
    private static DocumentAnnotatorOptions checkOptions(DocumentAnnotatorOptions options) {
        if (options != null) {
            return options;
        }

        return new DocumentAnnotatorOptions.Builder()
                .nameStructureFormat(NAME_STRUCTURE_FORMAT)
                .build();
    }

    /**
     * Always overwrites n2sOptions.userDictPath with paths derived from the same object's
     * convertGroups, so a path set by the caller is lost; the given object itself is returned.
     */
    private static D2SOptions setDictionaryOptions(D2SOptions d2sOptions) {
        D2SOptions opts = (d2sOptions == null) ? new D2SOptions() : d2sOptions;

        opts.n2sOptions.userDictPath = CuratorDictionaryUtils.getDictionaryPaths(opts.n2sOptions.convertGroups);

        return opts;
    }

    /**
     * Excludes the file that was directly annotated.
     */
    private static FileFilter excludeFileFilter(File annotatedDocFile) throws IOException {
        // Matches by name only, so any file or folder of that name at any depth of the temp folder
        // is skipped as well.
        return FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter(annotatedDocFile.getName()));
    }

    /**
     * Copies href, src etc. referenced resources for the given document.
     *
     * @param document the document
     * @param srcDir the directory the resource references are relative to
     * @param destDir the directory the resources are copied to
     */
    static void copyHtmlResources(Document document, File srcDir, File destDir) throws IOException {

        // When the input lives in the output folder its resources are already in place, so nothing
        // is copied.
        if (srcDir.equals(destDir)) {
            return;
        }

        // A set, so a file referenced by both href and src, or several times, is copied once.
        Collection<String> relativePaths = new HashSet<>();
        relativePaths.addAll(collectResourceFiles(document, "href", srcDir));
        relativePaths.addAll(collectResourceFiles(document, "src", srcDir));

        for (String relativePath : relativePaths) {
            File srcFile = new File(srcDir, relativePath);
            File destFile = new File(destDir, relativePath);
            // Checked against both folders because a path with .. can stay inside one and leave
            // the other: with srcDir /in/deep and destDir /out, ../deep/x.png resolves inside
            // srcDir but to /deep/x.png outside destDir, so it is skipped.
            if (!isInsideDir(srcDir, srcFile) || !isInsideDir(destDir, destFile)) {
                continue;
            }
            FileUtils.copyFile(srcFile, destFile);
        }
    }

    /**
     * Collects resource files, which location (stored in an attribute like
     * "href" or "src") is relative to a given location.
     *
     * @param doc the document
     * @param attrName the resource reference attribute
     * @param srcDir the base directory for calculating the location of a
     * resource file from the one stored in the attribute
     * @return a collection of resource files which locations are saved as a
     * relative path to the base directory
     */
    private static Collection<String> collectResourceFiles(Document doc, String attrName, File srcDir) {
        Collection<String> relativePaths = new HashSet<>();
        for (Element e : doc.getElementsByAttribute(attrName)) {
            String url = decodeUrl(e.attr(attrName));
            // decodeUrl yields null on malformed escapes, which isBlank treats as blank; values
            // with a colon, such as http: links, data: URIs or Windows drive paths, are skipped,
            // and only existing regular files inside srcDir are kept, stored as the decoded text.
            if (StringUtils.isBlank(url) || url.contains(":")) {
                continue;
            }
            File file = new File(srcDir, url);
            if (file.isFile() && isInsideDir(srcDir, file)) {
                relativePaths.add(url);
            }
        }
        return relativePaths;
    }

    /**
     * Canonical paths resolve .. and symbolic links first; the trailing separator keeps /data/in
     * from matching /data/input/x. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Returns null instead of throwing for a malformed escape such as a lone %; note that + also
     * decodes to a space.
     */
    private static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Only top-level files of outputDir count, with no extension filter. Links are rewritten
     * first, while the files still sit where fixResourceLinking checks for them; then each listed
     * file except documentFile is copied into resources and deleted.
     */
    private static void organizeResources(File documentFile, Document document, File outputDir) throws IOException {
        Set<File> files = new HashSet<>(FileUtils.listFiles(outputDir, null, false));
        fixResourceLinking(document, "href", files, outputDir);
        fixResourceLinking(document, "src", files, outputDir);
        // move the other files to a folder named "resources" under output directory
        File resourcesDir = new File(outputDir, RESOURCES_DIR_NAME);
        for (File f : files) {
            if (!f.equals(documentFile)) {
                FileUtils.copyFileToDirectory(f, resourcesDir);
                ExtendedFileUtils.safeDelete(f);
            }
        }
    }

    /**
     * Relinks references to files of the output directory so that they point
     * into the resources folder.
     */
    private static void fixResourceLinking(Document d, String attr, Collection<File> files, File outputDir) {
        // The value is resolved against outputDir and must equal a listed File, so a bare name
        // like page1.png matches while ./page1.png or a nested path gives a different File and is
        // left as is.
        for (Element e : d.getElementsByAttribute(attr)) {
            File resourceFile = new File(outputDir, e.attr(attr));
            if (resourceFile.exists() && files.contains(resourceFile)) {
                e.attr(attr, RESOURCES_DIR_NAME + "/" + resourceFile.getName());
            }
        }
    }

    /**
     * Takes only top-level files whose whole name matches bg.*\.png; each is halved with
     * truncation (1201x1600 becomes 600x800), redrawn as 8-bit grayscale and written over the same
     * file.
     */
    private static void compressImages(File outputDir) throws IOException {
        Collection<File> imageFiles = FileUtils.listFiles(outputDir, new RegexFileFilter("bg.*\\.png"), null);
        for (File imageFile : imageFiles) {
            logger.log(Level.FINEST, "Compressing: {0}", imageFile);
            try {
                BufferedImage orig;
                try (InputStream is = new FileInputStream(imageFile)) {
                    orig = ImageIO.read(is);
                }
                int height = (int) (orig.getHeight() * IMAGE_SCALE_FACTOR);
                int width = (int) (orig.getWidth() * IMAGE_SCALE_FACTOR);
                Image scaledImage = orig.getScaledInstance(width, height, Image.SCALE_SMOOTH);

                BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D g2d = resizedImage.createGraphics();
                // Src replaces destination pixels instead of blending them onto the new blank
                // image.
                g2d.setComposite(AlphaComposite.Src);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.drawImage(scaledImage, 0, 0, width, height, null);
                g2d.dispose();

                try (OutputStream os = new FileOutputStream(imageFile)) {
                    ImageIO.write(resizedImage, "png", os);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Failed to compress image: " + imageFile, ex);
            }
        }
    }

    private static void writeHtml(Document d, File outputFile) throws IOException {
        // Pretty printing is off so the annotated markup keeps its whitespace and layout as
        // parsed.
        d.outputSettings().prettyPrint(false);
        FileUtils.writeStringToFile(outputFile, d.html(), DEFAULT_ENCODING);
    }

    private static File createTempDir(String fileName) throws IOException {
        File tempDir = ExtendedFileUtils.createTempDirectory("ChemCurator", fileName);
        // Ensures removal at JVM exit, with the files written into it later, even when annotate
        // fails before its own delete.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(tempDir)));
        return tempDir;
    }

}

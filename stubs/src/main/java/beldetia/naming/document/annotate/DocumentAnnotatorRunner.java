/*
 * Stand-in for the maker's document-to-structure library (beldetia.naming.document.annotate),
 * which cannot be had: turns HTML, XML, plain text or PDF (through Apache PDFBox) into HTML and
 * marks the chemical names in its text (found by NameFinder) with elements carrying a "smiles"
 * attribute. Images are only handed to the image recognition program of osr.Clide, whose output
 * is ignored: nothing here recognises structures in images.
 */
package beldetia.naming.document.annotate;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.naming.document.D2SOptions;
import beldetia.naming.document.osr.Clide;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

public final class DocumentAnnotatorRunner {

    private static final Logger logger = Logger.getLogger(DocumentAnnotatorRunner.class.getName());
    private static final String SMILES_ATTR = "smiles";
    private static final String SKIPPED_ELEMENTS = "script, style, textarea, [" + SMILES_ATTR + "]";

    private DocumentAnnotatorRunner() {
    }

    /**
     * Annotates a document into outputDir/&lt;input base name&gt;.html.
     *
     * @param input an HTML, XML, plain text or PDF file
     * @param outputDir the folder of the annotated document (created if missing)
     * @param opts the structure format, the page range of PDF input and the progress listener
     * @param d2s the names to mark, the user's dictionaries and the image recognition settings
     * @param copyResources whether the local files that HTML input links to (src and href
     * relative to its folder) are copied into outputDir as well
     * @return the annotated document
     */
    public static File annotate(File input, File outputDir, DocumentAnnotatorOptions opts, D2SOptions d2s,
            boolean copyResources) throws IOException {
        Document doc = toHtml(input, opts);
        File inputDir = input.getCanonicalFile().getParentFile();
        if (d2s.enableClide != D2SOptions.OnOffDefault.Off && Clide.isAvailable()) {
            for (File image : localFiles(doc, "img[src]", "src", inputDir)) {
                runClide(image, d2s);
            }
        }
        markNames(doc, new NameFinder(d2s.n2sOptions), opts);

        Files.createDirectories(outputDir.toPath());
        if (copyResources) {
            Set<File> resources = new LinkedHashSet<>(localFiles(doc, "[src]", "src", inputDir));
            resources.addAll(localFiles(doc, "[href]", "href", inputDir));
            for (File f : resources) {
                Path dest = outputDir.toPath().resolve(inputDir.toPath().relativize(f.toPath()));
                Files.createDirectories(dest.getParent());
                Files.copy(f.toPath(), dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File output = new File(outputDir, FilenameUtils.getBaseName(input.getName()) + ".html");
        doc.charset(StandardCharsets.UTF_8);
        doc.outputSettings().prettyPrint(false);
        Files.writeString(output.toPath(), doc.outerHtml(), StandardCharsets.UTF_8);
        return output;
    }

    private static Document toHtml(File input, DocumentAnnotatorOptions opts) throws IOException {
        String ext = FilenameUtils.getExtension(input.getName()).toLowerCase(Locale.ROOT);
        if (ext.equals("html") || ext.equals("htm")) {
            return Jsoup.parse(input, null);
        }
        Document doc = Document.createShell("");
        doc.title(input.getName());
        switch (ext) {
            case "txt":
                appendParagraphs(doc.body(), Files.readString(input.toPath(), StandardCharsets.UTF_8));
                break;
            case "xml":
                Document xml = Jsoup.parse(Files.readString(input.toPath(), StandardCharsets.UTF_8), "", Parser.xmlParser());
                // a paragraph for each outermost element holding text of its own
                for (Element e : xml.getAllElements()) {
                    if (!e.ownText().isBlank() && e.parents().stream().allMatch(p -> p.ownText().isBlank())) {
                        doc.body().appendElement("p").appendText(e.text());
                    }
                }
                break;
            case "pdf":
                appendPdfPages(doc.body(), input, opts);
                break;
            default:
                throw new IOException("Unsupported file format: " + input.getName());
        }
        return doc;
    }

    /**
     * One div of class "page" per page in the options' range, with the page's paragraphs.
     */
    private static void appendPdfPages(Element body, File input, DocumentAnnotatorOptions opts) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(input)) {
            int first = opts.getFirstPage() != null ? Math.max(1, opts.getFirstPage()) : 1;
            int last = opts.getLastPage() != null ? Math.min(pdf.getNumberOfPages(), opts.getLastPage()) : pdf.getNumberOfPages();
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setLineSeparator("\n");
            stripper.setParagraphEnd("\n");
            for (int page = first; page <= last; page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                Element div = body.appendElement("div").addClass("page").attr("data-page", String.valueOf(page));
                appendParagraphs(div, stripper.getText(pdf));
            }
        }
    }

    /**
     * One p per block of text between blank lines; line breaks inside a block are kept.
     */
    private static void appendParagraphs(Element parent, String text) {
        for (String block : text.split("\\R\\s*\\R")) {
            if (!block.isBlank()) {
                parent.appendElement("p").appendText(block.strip());
            }
        }
    }

    /**
     * Wraps every name found in the body's text in a span of class "chemical" whose smiles
     * attribute holds the structure with its name and type, exported in the options' format.
     * Reports the share of text nodes done to the listener.
     */
    private static void markNames(Document doc, NameFinder finder, DocumentAnnotatorOptions opts) {
        List<TextNode> nodes = new ArrayList<>();
        for (Element e : doc.body().getAllElements()) {
            if (e.closest(SKIPPED_ELEMENTS) == null) {
                e.textNodes().stream().filter(t -> !t.isBlank()).forEach(nodes::add);
            }
        }
        DocumentAnnotator.Listener listener = opts.getListener();
        int percent = 0;
        for (int i = 0; i < nodes.size(); i++) {
            markNames(nodes.get(i), finder, opts.getNameStructureFormat());
            int p = 100 * (i + 1) / nodes.size();
            if (listener != null && p > percent && p < 100) {
                listener.progress(new DocumentAnnotator.ProgressInfo(p / 100.0));
            }
            percent = p;
        }
        if (listener != null) {
            listener.progress(new DocumentAnnotator.ProgressInfo(1.0));
        }
    }

    private static void markNames(TextNode node, NameFinder finder, String format) {
        String text = node.getWholeText();
        int pos = 0;
        for (NameFinder.Hit hit : finder.find(text)) {
            String value = exportStructure(hit, format);
            if (value == null) {
                continue;
            }
            if (hit.start > pos) {
                node.before(new TextNode(text.substring(pos, hit.start)));
            }
            node.before(new Element("span").addClass("chemical").attr(SMILES_ATTR, value)
                    .appendText(text.substring(hit.start, hit.end)));
            pos = hit.end;
        }
        if (pos > 0) {
            if (pos < text.length()) {
                node.before(new TextNode(text.substring(pos)));
            }
            node.remove();
        }
    }

    /**
     * @return the structure of the hit with its name and "type" property in the given format, or
     * null when its SMILES cannot be read
     */
    private static String exportStructure(NameFinder.Hit hit, String format) {
        try {
            Molecule mol = MolImporter.importMol(hit.smiles);
            mol.setName(hit.name);
            mol.setPropertyObject("type", hit.type);
            return MolExporter.exportToFormat(mol, format);
        } catch (IOException ex) {
            logger.log(Level.FINE, "Cannot convert structure of " + hit.name + ": " + hit.smiles, ex);
            return null;
        }
    }

    /**
     * Existing files inside baseDir that the selected elements name in attr.
     */
    private static List<File> localFiles(Document doc, String query, String attr, File baseDir) throws IOException {
        List<File> files = new ArrayList<>();
        Path base = baseDir.getCanonicalFile().toPath();
        for (Element e : doc.select(query)) {
            String ref = URLDecoder.decode(e.attr(attr), StandardCharsets.UTF_8);
            if (ref.isBlank() || ref.contains(":") || ref.startsWith("#")) {
                continue;
            }
            File f = new File(baseDir, ref.replaceAll("[?#].*", "")).getCanonicalFile();
            if (f.isFile() && f.toPath().startsWith(base)) {
                files.add(f);
            }
        }
        return files;
    }

    /**
     * Runs the image recognition program on one image and discards what it writes to standard
     * output. The process is logged at FINE as "Starting process: ...", "Process finished with
     * exit code n" and then one "stderr:..." record per line of its standard error (after the
     * exit code, so that a log handler can tell the lines of a failed run). A run longer than the
     * timeout of the options is stopped.
     */
    private static void runClide(File image, D2SOptions d2s) {
        List<String> command = new ArrayList<>();
        command.add(Clide.getCLiDEExecutable());
        if (d2s.clideCommandLineArguments != null) {
            command.addAll(Arrays.asList(d2s.clideCommandLineArguments));
        }
        command.add(image.getPath());
        logger.log(Level.FINE, "Starting process: " + String.join(" ", command));
        Process process;
        try {
            process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot start process: " + command.get(0), ex);
            return;
        }
        List<String> stderr = Collections.synchronizedList(new ArrayList<>());
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                r.lines().forEach(stderr::add);
            } catch (IOException | UncheckedIOException ex) {
                // the process was stopped; keep the lines read so far
            }
        }, "image recognition stderr");
        reader.setDaemon(true);
        reader.start();
        try {
            if (!process.waitFor(d2s.clideTimeout, TimeUnit.SECONDS)) {
                logger.log(Level.WARNING, "Process timed out after " + d2s.clideTimeout + " s: " + command.get(0));
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly().waitFor();
            }
            reader.join(TimeUnit.SECONDS.toMillis(1));
        } catch (InterruptedException ex) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            return;
        }
        logger.log(Level.FINE, "Process finished with exit code " + process.exitValue());
        synchronized (stderr) {
            stderr.forEach(line -> logger.log(Level.FINE, "stderr:" + line));
        }
    }
}

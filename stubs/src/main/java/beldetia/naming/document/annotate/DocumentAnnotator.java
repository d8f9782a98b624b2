/*
 * Stand-in for the maker's document-to-structure library (beldetia.naming.document.annotate),
 * which cannot be had: tells whether a document can be annotated, and carries the progress types
 * of an annotation run (DocumentAnnotatorRunner does the work).
 */
package beldetia.naming.document.annotate;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class DocumentAnnotator {

    private static final Set<String> SUPPORTED_EXTENSIONS = Set.of("html", "htm", "xml", "txt", "pdf");

    private final File inputFile;

    public DocumentAnnotator(File inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * @return whether the file is HTML, XML, plain text or PDF, judged by its extension
     */
    public boolean isAnnotationSupported() {
        String ext = FilenameUtils.getExtension(inputFile.getName()).toLowerCase(Locale.ROOT);
        return SUPPORTED_EXTENSIONS.contains(ext);
    }

    /**
     * Receives the progress of an annotation run.
     */
    public interface Listener {
        void progress(ProgressInfo pi);
    }

    /**
     * The progress of an annotation run: a fraction from 0 to 1.
     */
    public static class ProgressInfo {
        public final double progress;

        public ProgressInfo(double progress) {
            this.progress = progress;
        }
    }
}

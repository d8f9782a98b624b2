/*
 * Stand-in for the maker's document-to-structure library (beldetia.naming.document.annotate),
 * which cannot be had: how an annotation run writes structures, which pages it reads and whom it
 * tells its progress.
 */
package beldetia.naming.document.annotate;

public final class DocumentAnnotatorOptions {

    private final String structureFormat;
    private final String nameStructureFormat;
    private final Integer firstPage;
    private final Integer lastPage;
    private final DocumentAnnotator.Listener listener;

    private DocumentAnnotatorOptions(Builder b) {
        structureFormat = b.structureFormat;
        nameStructureFormat = b.nameStructureFormat;
        firstPage = b.firstPage;
        lastPage = b.lastPage;
        listener = b.listener;
    }

    /**
     * @return the format (a MolExporter format string) of structures found by name; the general
     * structure format when none was set
     */
    public String getNameStructureFormat() {
        return nameStructureFormat != null ? nameStructureFormat : structureFormat;
    }

    /**
     * @return the first page (1-based) to read from paged input, or null for the first
     */
    public Integer getFirstPage() {
        return firstPage;
    }

    /**
     * @return the last page (1-based) to read from paged input, or null for the last
     */
    public Integer getLastPage() {
        return lastPage;
    }

    /**
     * @return the progress listener, or null
     */
    public DocumentAnnotator.Listener getListener() {
        return listener;
    }

    public static final class Builder {

        private String structureFormat = "cxsmiles";
        private String nameStructureFormat;
        private Integer firstPage;
        private Integer lastPage;
        private DocumentAnnotator.Listener listener;

        public Builder structureFormat(String format) {
            structureFormat = format;
            return this;
        }

        public Builder nameStructureFormat(String format) {
            nameStructureFormat = format;
            return this;
        }

        public Builder firstPage(Integer page) {
            firstPage = page;
            return this;
        }

        public Builder lastPage(Integer page) {
            lastPage = page;
            return this;
        }

        public Builder setListener(DocumentAnnotator.Listener l) {
            listener = l;
            return this;
        }

        public DocumentAnnotatorOptions build() {
            return new DocumentAnnotatorOptions(this);
        }
    }
}

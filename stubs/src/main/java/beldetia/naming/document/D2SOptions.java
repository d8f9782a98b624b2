/*
 * Stand-in for the maker's document-to-structure library (beldetia.naming.document), which cannot
 * be had: the settings of one annotation run, as D2SOptionsParser reads them from the option
 * string.
 */
package beldetia.naming.document;

public class D2SOptions {

    /**
     * A switch that may also be left to the library's choice.
     */
    public enum OnOffDefault {
        On, Off, Default
    }

    /**
     * Whether images are handed to the image recognition program set in osr.Clide. Default runs
     * it when it is available.
     */
    public OnOffDefault enableClide = OnOffDefault.Default;

    /**
     * Extra arguments put before the image path on the image recognition program's command line;
     * may be null.
     */
    public String[] clideCommandLineArguments;

    /**
     * Seconds the image recognition program may run per image before it is stopped.
     */
    public int clideTimeout = 60;

    public final N2SOptions n2sOptions = new N2SOptions();

    /**
     * Which names in the text are marked.
     */
    public static class N2SOptions {

        /**
         * The user's dictionary files ("name&lt;TAB&gt;SMILES" lines); may be null.
         */
        public String[] userDictPath;

        /**
         * Mark lone substituent names such as "methyl" (as a structure with an attachment atom).
         */
        public boolean convertGroups = true;

        /**
         * Mark lone element names such as "sodium".
         */
        public boolean convertElements;

        /**
         * Mark names of single ions such as "chloride" (salts such as "sodium chloride" are
         * always marked).
         */
        public boolean convertIons;

        /**
         * False means "systematic only": groups, elements and ions are not marked, whatever the
         * three switches above say.
         */
        public boolean commonNames = true;
    }
}

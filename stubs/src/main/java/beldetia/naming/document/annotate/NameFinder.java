/*
 * Part of the stand-in for the maker's document-to-structure library
 * (beldetia.naming.document.annotate), which cannot be had: finds chemical names in plain text,
 * first in the user's dictionaries, then through OPSIN.
 */
package beldetia.naming.document.annotate;

import beldetia.naming.document.D2SOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.ac.cam.ch.wwmm.opsin.NameToStructure;
import uk.ac.cam.ch.wwmm.opsin.NameToStructureConfig;

/**
 * A name is a run of one to four whitespace-separated words; the longest run that is a name wins.
 * Sentence punctuation, quotes and unbalanced brackets around a word are not part of it and end a
 * run. Dictionary names are looked up case-insensitively and may be of any length; OPSIN is asked
 * only for runs of at least four characters without common English words. Of the OPSIN hits, a
 * lone element (one bare atom, e.g. "sodium") and a lone ion (one component with a net charge, e.g.
 * "chloride") are kept only when the options ask for them; lone groups (e.g. "methyl") are parsed
 * at all only when groups are asked for.
 */
final class NameFinder {

    static final String TYPE_SYSTEMATIC = "systematic";
    static final String TYPE_CUSTOM = "custom";

    private static final Logger logger = Logger.getLogger(NameFinder.class.getName());
    private static final int MAX_WORDS = 4;
    private static final int MIN_OPSIN_LENGTH = 4;
    private static final Pattern WORD = Pattern.compile("\\S+");
    private static final Pattern ELEMENT = Pattern.compile("\\[[A-Z][a-z]?\\]");
    private static final Pattern CHARGE = Pattern.compile("\\[[^\\]]*?([+-])(\\d*)(\\1*)[^\\]]*\\]");
    private static final String QUOTES = "\"'\u2018\u2019\u201c\u201d\u00ab\u00bb";
    private static final String OPENING = "([{";
    private static final String CLOSING = ")]}";
    private static final String PUNCTUATION = ".,;:!?";
    private static final Set<String> STOP_WORDS = Set.of(
            "a", "an", "the", "and", "or", "nor", "but", "of", "in", "on", "at", "to", "for", "with",
            "by", "from", "as", "is", "was", "were", "are", "be", "been", "has", "have", "had", "it",
            "its", "this", "that", "these", "those", "which", "then", "than", "into", "after",
            "before", "under", "over", "also", "not", "no", "when", "where", "while");

    private final Map<String, String> dictionary = new HashMap<>();
    private final NameToStructureConfig opsinConfig = new NameToStructureConfig();
    private final boolean elements;
    private final boolean ions;

    NameFinder(D2SOptions.N2SOptions opts) {
        boolean common = opts.commonNames;
        elements = common && opts.convertElements;
        ions = common && opts.convertIons;
        if (common && opts.convertGroups) {
            opsinConfig.setAllowRadicals(true);
            opsinConfig.setOutputRadicalsAsWildCardAtoms(true);
        }
        if (opts.userDictPath != null) {
            for (String path : opts.userDictPath) {
                readDictionary(path);
            }
        }
    }

    /**
     * Reads "name&lt;TAB&gt;SMILES" lines; blank lines, lines starting with '#' and lines without a
     * tab are skipped.
     */
    private void readDictionary(String path) {
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (line.startsWith("#") || tab < 0) {
                    continue;
                }
                String name = normalize(line.substring(0, tab));
                String smiles = line.substring(tab + 1).trim();
                if (!name.isEmpty() && !smiles.isEmpty()) {
                    dictionary.put(name.toLowerCase(Locale.ROOT), smiles);
                }
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Cannot read dictionary: " + path, ex);
        }
    }

    /**
     * @return the names in the text, in order, without overlaps
     */
    List<Hit> find(String text) {
        List<Word> words = new ArrayList<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            Word w = new Word(text, m.start(), m.end());
            if (w.start < w.end) {
                words.add(w);
            } else if (!words.isEmpty()) {
                words.get(words.size() - 1).breakAfter = true;
            }
        }
        List<Hit> hits = new ArrayList<>();
        int i = 0;
        while (i < words.size()) {
            int n = runLength(words, i);
            Hit hit = lookup(text, words, i, n);
            while (hit == null && n > 1) {
                n--;
                hit = lookup(text, words, i, n);
            }
            if (hit != null) {
                hits.add(hit);
                i += n;
            } else {
                i++;
            }
        }
        return hits;
    }

    /**
     * The number of words from i that may form one name.
     */
    private static int runLength(List<Word> words, int i) {
        int n = 1;
        while (n < MAX_WORDS && i + n < words.size()
                && !words.get(i + n - 1).breakAfter && !words.get(i + n).breakBefore) {
            n++;
        }
        return n;
    }

    private Hit lookup(String text, List<Word> words, int i, int n) {
        int start = words.get(i).start;
        int end = words.get(i + n - 1).end;
        String name = normalize(text.substring(start, end));
        String smiles = dictionary.get(name.toLowerCase(Locale.ROOT));
        if (smiles != null) {
            return new Hit(start, end, name, smiles, TYPE_CUSTOM);
        }
        if (name.length() < MIN_OPSIN_LENGTH || !name.chars().anyMatch(Character::isLetter)) {
            return null;
        }
        for (int k = i; k < i + n; k++) {
            if (words.get(k).stopWord) {
                return null;
            }
        }
        smiles = NameToStructure.getInstance().parseChemicalName(name, opsinConfig).getSmiles();
        if (smiles == null || !isWanted(smiles)) {
            return null;
        }
        return new Hit(start, end, name, smiles, TYPE_SYSTEMATIC);
    }

    private boolean isWanted(String smiles) {
        if (ELEMENT.matcher(smiles).matches()) {
            return elements;
        }
        if (smiles.indexOf('.') < 0 && netCharge(smiles) != 0) {
            return ions;
        }
        return true;
    }

    /** The sum of the bracket atoms' charges ("+", "++", "+2", "-", ...). */
    private static int netCharge(String smiles) {
        int net = 0;
        Matcher m = CHARGE.matcher(smiles);
        while (m.find()) {
            int size = m.group(2).isEmpty() ? 1 + m.group(3).length() : Integer.parseInt(m.group(2));
            net += m.group(1).equals("+") ? size : -size;
        }
        return net;
    }

    private static String normalize(String s) {
        return s.trim().replaceAll("\\s+", " ");
    }

    /**
     * A name found in the text: its span, its text with whitespace collapsed, its SMILES and its
     * type (TYPE_SYSTEMATIC or TYPE_CUSTOM).
     */
    static final class Hit {

        final int start;
        final int end;
        final String name;
        final String smiles;
        final String type;

        Hit(int start, int end, String name, String smiles, String type) {
            this.start = start;
            this.end = end;
            this.name = name;
            this.smiles = smiles;
            this.type = type;
        }
    }

    /**
     * A whitespace-separated token with surrounding punctuation, quotes and unbalanced brackets
     * cut off; a cut ends the run of words a name may span.
     */
    private static final class Word {

        int start;
        int end;
        boolean breakBefore;
        boolean breakAfter;
        final boolean stopWord;

        Word(String text, int start, int end) {
            this.start = start;
            this.end = end;
            boolean cut = true;
            while (cut && this.start < this.end) {
                char first = text.charAt(this.start);
                char last = text.charAt(this.end - 1);
                if (QUOTES.indexOf(first) >= 0 || (OPENING.indexOf(first) >= 0 && depth(text) > 0)) {
                    this.start++;
                    breakBefore = true;
                } else if (QUOTES.indexOf(last) >= 0 || PUNCTUATION.indexOf(last) >= 0
                        || (CLOSING.indexOf(last) >= 0 && depth(text) < 0)) {
                    this.end--;
                    breakAfter = true;
                } else if (enclosed(text)) {
                    this.start++;
                    this.end--;
                    breakBefore = true;
                    breakAfter = true;
                } else {
                    cut = false;
                }
            }
            stopWord = STOP_WORDS.contains(text.substring(this.start, this.end).toLowerCase(Locale.ROOT));
        }

        /**
         * Whether the word is wrapped in one pair of brackets, as in "(ethanol)".
         */
        private boolean enclosed(String text) {
            if (end - start < 2 || OPENING.indexOf(text.charAt(start)) < 0) {
                return false;
            }
            int d = 0;
            for (int k = start; k < end; k++) {
                char c = text.charAt(k);
                if (OPENING.indexOf(c) >= 0) {
                    d++;
                } else if (CLOSING.indexOf(c) >= 0) {
                    d--;
                }
                if (d == 0) {
                    return k == end - 1;
                }
            }
            return false;
        }

        /**
         * Opening minus closing brackets in the word.
         */
        private int depth(String text) {
            int d = 0;
            for (int k = start; k < end; k++) {
                char c = text.charAt(k);
                if (OPENING.indexOf(c) >= 0) {
                    d++;
                } else if (CLOSING.indexOf(c) >= 0) {
                    d--;
                }
            }
            return d;
        }
    }
}

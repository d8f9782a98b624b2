/*
 * Stand-in for the maker's suite utilities (com.beldetia.markushsuite.util), which cannot be had:
 * finds the user's name dictionaries for document annotation.
 */
package com.beldetia.markushsuite.util;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public final class CuratorDictionaryUtils {

    private CuratorDictionaryUtils() {
    }

    /**
     * The user's dictionaries: every *.txt file in &lt;user.home&gt;/.chemcurator/dictionaries,
     * sorted, as absolute paths; none when the folder is missing. Each line of a file is
     * "name&lt;TAB&gt;SMILES".
     *
     * @param convertGroups whether group names are converted; this stand-in ships no dictionary of
     * its own for groups, so the user's files are returned either way
     */
    public static String[] getDictionaryPaths(boolean convertGroups) {
        File dir = new File(System.getProperty("user.home"), ".chemcurator" + File.separator + "dictionaries");
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".txt"));
        if (files == null) {
            return new String[0];
        }
        return Arrays.stream(files).map(File::getAbsolutePath).sorted().toArray(String[]::new);
    }
}

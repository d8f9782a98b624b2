/*
 * Stand-in for the maker's Markush utilities (com.beldetia.markush.util), which cannot be had:
 * temporary folders and deletion that never throws.
 */
package com.beldetia.markush.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

public final class ExtendedFileUtils {

    private ExtendedFileUtils() {
    }

    /**
     * Creates a new folder in the system's temporary folder, named from the prefix and the name.
     */
    public static File createTempDirectory(String prefix, String name) throws IOException {
        return Files.createTempDirectory(prefix + "-" + name + "-").toFile();
    }

    /**
     * Deletes a file or a whole folder; a failure is ignored.
     */
    public static void safeDelete(File file) {
        if (file != null) {
            FileUtils.deleteQuietly(file);
        }
    }
}

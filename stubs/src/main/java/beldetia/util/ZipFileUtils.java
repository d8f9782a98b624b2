/*
 * Stand-in for the maker's utility library (beldetia.util), which cannot be had: zipping a folder,
 * unzipping an archive and listing its entry names, on java.util.zip.
 */
package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public final class ZipFileUtils {

    private ZipFileUtils() {
    }

    /**
     * Zips the files of a folder; with includeBaseDir the entries start with the folder's name.
     */
    public static void zipDirectory(File dir, File zipFile, boolean includeBaseDir) throws IOException {
        Path base = includeBaseDir ? dir.getParentFile().toPath() : dir.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Path file : files) {
                String name = base.relativize(file).toString().replace(File.separatorChar, '/');
                out.putNextEntry(new ZipEntry(name));
                Files.copy(file, out);
                out.closeEntry();
            }
        }
    }

    public static void unzip(File zipFile, File destDir) throws IOException {
        try (InputStream in = new FileInputStream(zipFile)) {
            unzip(in, destDir);
        }
    }

    /**
     * Entries that would land outside the destination folder are refused.
     */
    public static void unzip(InputStream zipStream, File destDir) throws IOException {
        if (zipStream == null) {
            throw new IOException("No ZIP archive to unpack.");
        }
        Path dest = destDir.getCanonicalFile().toPath();
        try (ZipInputStream in = new ZipInputStream(zipStream)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("Invalid ZIP entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (OutputStream out = new FileOutputStream(target.toFile())) {
                        IOUtils.copy(in, out);
                    }
                }
            }
        }
    }

    public static List<String> getEntryNames(File zipFile) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            return names;
        }
    }
}

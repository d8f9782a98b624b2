/*
 * Stand-in for the maker's image recognition bridge (beldetia.naming.document.osr), which cannot be
 * had: keeps the path of the image recognition program and tells whether it can be run. Nothing
 * here recognises images.
 */
package beldetia.naming.document.osr;

import java.io.File;

public final class Clide {

    private static volatile String executable;

    private Clide() {
    }

    /**
     * @param path the program's path; null or blank forgets it
     */
    public static void setCLiDEExecutable(String path) {
        executable = (path == null || path.isBlank()) ? null : path;
    }

    /**
     * @return the path last set, or null
     */
    public static String getCLiDEExecutable() {
        return executable;
    }

    /**
     * @return whether the path set names an existing executable file
     */
    public static boolean isAvailable() {
        String path = executable;
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canExecute();
    }
}

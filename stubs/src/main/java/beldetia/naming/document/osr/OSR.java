/*
 * Stand-in for the maker's image recognition bridge (beldetia.naming.document.osr), which cannot be
 * had: tells which image recognition programs are present. Nothing here recognises images.
 */
package beldetia.naming.document.osr;

import java.io.File;

public final class OSR {

    private OSR() {
    }

    public static boolean isClideAvailable() {
        return Clide.isAvailable();
    }

    public static boolean isOSRAAvailable() {
        return isOnPath("osra");
    }

    public static boolean isImagoAvailable() {
        return isOnPath("imago_console");
    }

    /**
     * Whether a folder of the PATH holds an executable file of that name (also with ".exe").
     */
    private static boolean isOnPath(String program) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            for (String name : new String[]{program, program + ".exe"}) {
                File file = new File(dir, name);
                if (file.isFile() && file.canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }
}

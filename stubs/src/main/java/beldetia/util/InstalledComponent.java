/*
 * Plain stand-in for the maker's installer of bundled external programs (beldetia.util), which
 * cannot be had and whose programs are not shipped: it names the folder a component would be
 * installed into and installs nothing.
 */
package beldetia.util;

import java.io.File;

public final class InstalledComponent {

    private final File installedDir;

    private InstalledComponent(File installedDir) {
        this.installedDir = installedDir;
    }

    public static InstalledComponent get(String name, String version, boolean install) {
        return get(name, version, install, InstalledComponent.class.getClassLoader());
    }

    /**
     * Nothing is bundled, so nothing is unpacked: the folder exists only if the user put the
     * program there.
     */
    public static InstalledComponent get(String name, String version, boolean install, ClassLoader classLoader) {
        File base = new File(System.getProperty("user.home"), ".chemcurator" + File.separator + "components");
        return new InstalledComponent(new File(base, name + "-" + version));
    }

    public File getInstalledDir() {
        return installedDir;
    }
}

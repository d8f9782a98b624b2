/*
 * Resolves the installed directory of a bundled component through InstalledComponent, choosing the
 * version string by operating system and passing this class's class loader. Callers get that
 * directory, or null when the platform is unsupported or the lookup throws; failures are logged,
 * not propagated.
 */
package com.beldetia.chemcurator.clide;

import beldetia.common.util.BasicEnvironment;
import beldetia.util.InstalledComponent;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClideInstaller {

    /**
     * True on Windows of any data model, and on Linux only when the JVM reports a 64-bit data
     * model; every other system gets null from install.
     */
    public static final boolean IS_SUPPORTED = (BasicEnvironment.isWindows() || (BasicEnvironment.isLinux() && "64".equals(System.getProperty("sun.arch.data.model"))));
    public static final String INTEGRATION_CHALLENGE_PARAMETER = "--integration-challenge=LCDiE_ofr_uCarotrhCme";
    private static final String PRODUCT_NAME = "clide-batch-cc";
    private static final String WIN_VERSION = "5.13.15";
    private static final String LINUX_VERSION = "5.13.16";
    private static final Logger logger = Logger.getLogger(ClideInstaller.class.getName());

    public static File install() {
        if (IS_SUPPORTED) {
            try {
                ClassLoader classLoader = ClideInstaller.class.getClassLoader();
                String version = BasicEnvironment.isWindows() ? WIN_VERSION : LINUX_VERSION;
                File dir = InstalledComponent.get(PRODUCT_NAME, version, true, classLoader).getInstalledDir();
                // The directory is returned whether or not it is a directory; only the log line
                // depends on this check.
                if (dir.isDirectory()) {
                    logger.log(Level.FINE, "CLiDE is installed into: {0}", dir.getAbsolutePath());
                }
                return dir;
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Failed to install bundled CLiDE executable", ex);
            }
        } else {
            logger.log(Level.FINE, "CLiDE is not bundled for this architecture. Only Windows and Linux (64 bit) are supported.");
        }
        return null;
    }
}

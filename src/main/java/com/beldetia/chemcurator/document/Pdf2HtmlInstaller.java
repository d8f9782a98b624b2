/*
 * On Windows only, resolves the bundled pdf2htmlEX component and, when its directory exists,
 * stores its absolute path in the PROP_PDF2HTMLEX_DIR system property. Other systems and failures
 * only log; nothing is returned or thrown.
 */
package com.beldetia.chemcurator.document;

import beldetia.common.util.BasicEnvironment;
import beldetia.util.InstalledComponent;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Pdf2HtmlInstaller {

    private static final String VERSION = "0.12";
    private static final String PROP_PDF2HTMLEX_DIR = "beldetia.naming.document.annotate.pdf2htmlEX.dir";
    private static final Logger logger = Logger.getLogger(Pdf2HtmlInstaller.class.getName());

    public static void install() {
        if (BasicEnvironment.isWindows()) {
            try {
                File dir = InstalledComponent.get("pdf2htmlEX", VERSION, true).getInstalledDir();
                // The property stays unset when the resolved path is not a directory.
                if (dir.isDirectory()) {
                    System.setProperty(PROP_PDF2HTMLEX_DIR, dir.getAbsolutePath());
                    logger.log(Level.FINE, "pdf2htmlEX is installed into: {0}", dir.getAbsolutePath());
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Failed to install pdf2htmlEX executable", ex);
            }
        } else {
            logger.log(Level.FINE, "pdf2htmlEX is not bundled for this operating system.");
        }
    }
}

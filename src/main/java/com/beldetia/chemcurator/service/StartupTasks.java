/*
 * The startup work runs in two phases. run executes when the module starts, while
 * FeatureFilterTask waits until the main window is showing, so only the feature filtering waits
 * for the window.
 */
package com.beldetia.chemcurator.service;

import beldetia.naming.document.annotate.DocumentAnnotatorRunner;

import com.beldetia.chemcurator.document.Pdf2HtmlInstaller;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.OnStart;
import org.openide.windows.OnShowing;

/**
 * Work done when the module starts: the bundled pdf2htmlEX is installed, and the external
 * processes that document annotation starts are watched by the ExternalProcessMonitor.
 */
@OnStart
public final class StartupTasks implements Runnable {

    /**
     * Held here, so the logger keeps its level and handler for the whole session.
     */
    private static final Logger processLogger = Logger.getLogger(DocumentAnnotatorRunner.class.getName());

    @Override
    public void run() {
        Pdf2HtmlInstaller.install();
        // FINE lets the runner's detailed records reach the monitor. Turning off parent handlers
        // keeps those records out of the normal log output.
        processLogger.setLevel(Level.FINE);
        processLogger.setUseParentHandlers(false);
        // Each call adds another handler, so running this twice would report every record twice.
        processLogger.addHandler(new ExternalProcessMonitor());
    }

    /**
     * Once the main window shows, the features follow the licence.
     */
    @OnShowing
    public static final class FeatureFilterTask implements Runnable {

        @Override
        public void run() {
            CuratorFeatureFilter.filter();
        }
    }
}

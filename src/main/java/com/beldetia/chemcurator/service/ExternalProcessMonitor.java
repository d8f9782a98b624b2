/*
 * Sees log records of external process runs and keeps two pieces of state across records. One is
 * the tool that ran last, guessed from words in the messages. The other is whether the last
 * reported exit code was non-zero. Each record first updates that state and may raise a dialog for
 * known image recognition errors. It is then re-logged through this class's own logger if the
 * filter lets it pass. The state depends on records arriving in the order the processes wrote
 * them.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.markushsuite.util.NbDialogHandler;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log handler that helps with logging external process execution, like Tesseract.
 */
public class ExternalProcessMonitor extends Handler {

    private static final Logger logger = Logger.getLogger(ExternalProcessMonitor.class.getName());

    private static final String APP_CLIDE = "CLiDE";
    private static final String APP_OSRA = "OSRA";
    private static final String APP_IMAGO = "Imago";
    private static final String APP_PDF2HTMLEX = "pdf2htmlEX";
    private static final String APP_TESSERACT = "tesseract";

    private static final String STD_ERROR_PREFIX = "stderr:";

    /**
     * Stays null until a message names a known tool, and then keeps its value until another tool
     * name appears.
     */
    private String lastApp = null;
    private boolean lastFailed = false;

    @Override
    public void publish(LogRecord record) {
        String msg = record.getMessage();

        trackLastApp(msg);
        trackLastStatus(msg);
        showDialogForOsrErrors(msg);

        if (shouldBeLogged(record)) {
            // Records below INFO that pass the filter are raised to INFO, while INFO and above
            // keep their level. For example, a FINE "Starting process:" line is logged at INFO.
            Level newLevel = record.getLevel().intValue() >= Level.INFO.intValue() ? record.getLevel() : Level.INFO;
            logger.log(newLevel, filterConfidentialData(msg));
        }
    }

    /**
     * Plain substring tests are checked in this order, so a message naming both pdf2htmlEX and
     * tesseract counts as pdf2htmlEX. Messages naming no tool leave the previous value in place.
     */
    private void trackLastApp(String msg) {
        if (msg.contains(APP_PDF2HTMLEX)) {
            lastApp = APP_PDF2HTMLEX;
        } else if (msg.contains(APP_TESSERACT)) {
            lastApp = APP_TESSERACT;
        } else if (msg.contains("clide")) {
            lastApp = APP_CLIDE;
        } else if (msg.contains("osra")) {
            lastApp = APP_OSRA;
        } else if (msg.contains("imago_console")) {
            lastApp = APP_IMAGO;
        }
    }

    /**
     * Only exit-code lines change the flag, so every stderr line after a failed exit stays marked
     * as failed until a later exit code 0.
     */
    private void trackLastStatus(String msg) {
        if (isProcessFailed(msg)) {
            lastFailed = true;
        } else if (isProcessSuccessful(msg)) {
            lastFailed = false;
        }
    }

    private static boolean isProcessSuccessful(String msg) {
        return msg.startsWith("Process finished with exit code 0");
    }

    private static boolean isProcessFailed(String msg) {
        // For example, "Process finished with exit code 1" counts as failed, and "Process finished
        // with exit code 0" counts as successful.
        return msg.startsWith("Process finished with exit code") && !isProcessSuccessful(msg);
    }

    /**
     * Only stderr lines are checked. A license grant failure raises an error dialog when the last
     * tool is APP_CLIDE. An unrecoverable file-open error raises a warning dialog when the last
     * tool is APP_OSRA.
     */
    private void showDialogForOsrErrors(String msg) {
        if (!msg.startsWith(STD_ERROR_PREFIX)) {
            return;
        }

        if (APP_CLIDE.equals(lastApp) && msg.contains("Failed to grant your license")) {
            NbDialogHandler.showErrorMessageDialog(getOsrErrorMessage(lastApp, msg), lastApp + " Error");
        } else if (APP_OSRA.equals(lastApp) && msg.contains("Unrecoverable error") && msg.contains("Cannot open file")) {
            NbDialogHandler.showWarningMessageDialog(getOsrErrorMessage(lastApp, msg), lastApp + " Error");
        }
    }

    private static String getOsrErrorMessage(String lastApp, String msg) {
        // The caller only passes lines that start with the stderr prefix, so the substring always
        // starts after it.
        String output = msg.substring(STD_ERROR_PREFIX.length());
        return String.format("Image recognition (OSR) failed.\nError occurred during the exection of %s:\n%s\n", lastApp, output);
    }

    /**
     * Records at INFO or above always pass. Lower records pass in three cases. The first is a
     * process start or environment line, unless the last tool is tesseract. The second is a
     * non-zero exit line. The third is a stderr line while the last exit failed. Since publish
     * updates lastApp first, a start line that itself names tesseract is already held back.
     */
    private boolean shouldBeLogged(LogRecord record) {
        if (record.getLevel().intValue() >= Level.INFO.intValue()) {
            return true;
        }

        String msg = record.getMessage();
        boolean processStart = (msg.startsWith("Starting process:") || msg.startsWith("Using environment:"))
                && !APP_TESSERACT.equals(lastApp);
        return processStart || isProcessFailed(msg) || (lastFailed && msg.startsWith(STD_ERROR_PREFIX));
    }

    private String filterConfidentialData(String msg) {
        // Swaps the literal placeholder argument text for <KEY> before the message reaches the
        // log.
        return msg.replace("--integration-challenge=<INTEGRATION_CHALLENGE>", "<KEY>");
    }

    /**
     * Nothing is buffered, so flush and close have no work to do.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }

}

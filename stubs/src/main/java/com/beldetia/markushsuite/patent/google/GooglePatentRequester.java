/*
 * Stand-in for the maker's Google Patents client (com.beldetia.markushsuite.patent.google), which
 * cannot be had: fetches patent pages over HTTP from the service whose base URL is the system
 * property "googlepatents.url" (e.g. the stand-in server in stubs/servers, started with
 * -J-Dgooglepatents.url=http://127.0.0.1:<port>/google). Endpoints: HEAD <base>/ answers when the
 * service is up; GET/HEAD <base>/patent/<number>[?original=true] gives the patent's HTML page.
 */
package com.beldetia.markushsuite.patent.google;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public final class GooglePatentRequester {

    private static final Logger logger = Logger.getLogger(GooglePatentRequester.class.getName());
    private static final String URL_PROPERTY = "googlepatents.url";
    private static final int TIMEOUT_MS = 15000;

    private GooglePatentRequester() {
    }

    /**
     * True if the service answers; false if the base URL is not set or the service cannot be
     * reached.
     */
    public static boolean checkConnection() {
        try {
            return headStatus("/") == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            logger.log(Level.FINE, "Google Patents service not reachable.", e);
            return false;
        }
    }

    /**
     * True if the service knows the patent number; false if it does not or cannot be asked.
     */
    public static boolean checkPatent(String patentNumber) {
        try {
            return headStatus(patentPath(patentNumber, false)) == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            logger.log(Level.FINE, "Google Patents service not reachable.", e);
            return false;
        }
    }

    /**
     * Downloads the patent's page to {@code <projectFolder>/<projectFolder name>.html}.
     *
     * @param original true for the text in the patent's original language, false for English
     */
    public static void download(String patentNumber, boolean original, File projectFolder) throws IOException {
        HttpURLConnection connection = open(patentPath(patentNumber, original), "GET");
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new IOException("Patent not found: " + patentNumber);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("Google Patents service answered %d for %s", code, patentNumber));
            }
            File target = new File(projectFolder, projectFolder.getName() + ".html");
            try (InputStream in = connection.getInputStream()) {
                FileUtils.copyInputStreamToFile(in, target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String patentPath(String patentNumber, boolean original) {
        return "/patent/" + URLEncoder.encode(patentNumber, StandardCharsets.UTF_8).replace("+", "%20")
                + (original ? "?original=true" : "");
    }

    private static HttpURLConnection open(String path, String method) throws IOException {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || base.isBlank()) {
            throw new IOException("The system property " + URL_PROPERTY + " (Google Patents service URL) is not set.");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static int headStatus(String path) throws IOException {
        HttpURLConnection connection = open(path, "HEAD");
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}

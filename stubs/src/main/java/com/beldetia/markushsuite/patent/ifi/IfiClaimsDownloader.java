/*
 * Stand-in for the maker's IFI CLAIMS client (com.beldetia.markushsuite.patent.ifi), which cannot
 * be had: talks HTTP with HTTP Basic authentication to the service at the given base URL (the
 * preference "ificlaims.server.url", e.g. the stand-in server in stubs/servers at
 * http://127.0.0.1:<port>/ifi). Endpoints: GET <base>/ping answers without credentials,
 * GET <base>/auth checks them, GET/HEAD <base>/patents/<number> gives the patent's XML document,
 * GET <base>/search?prefix=<p>&rows=<n> lists matching numbers, one a line.
 */
package com.beldetia.markushsuite.patent.ifi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class IfiClaimsDownloader {

    private static final Logger logger = Logger.getLogger(IfiClaimsDownloader.class.getName());
    private static final int TIMEOUT_MS = 15000;

    private final String serverUrl;
    private final String authorization;

    public IfiClaimsDownloader(String serverUrl, String username, String password) {
        this.serverUrl = serverUrl;
        String credentials = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True if the service answers; false if the URL is not set or the service cannot be reached.
     */
    public boolean checkConnection() {
        return status("/ping") == HttpURLConnection.HTTP_OK;
    }

    /**
     * True if the service accepts the user name and password.
     */
    public boolean checkAuthentication() {
        return status("/auth") == HttpURLConnection.HTTP_OK;
    }

    /**
     * True if the service knows the patent number, false if it does not.
     *
     * @throws IOException if the service cannot be reached or refuses the credentials
     */
    public boolean checkPatent(String patentNumber) throws IOException {
        HttpURLConnection connection = open(patentPath(patentNumber), "HEAD");
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return false;
            }
            checkOk(code, patentNumber);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the patent's XML document to {@code xmlFile}.
     */
    public void download(String patentNumber, File xmlFile) throws IOException {
        HttpURLConnection connection = open(patentPath(patentNumber), "GET");
        try {
            checkOk(connection.getResponseCode(), patentNumber);
            try (InputStream in = connection.getInputStream()) {
                FileUtils.copyInputStreamToFile(in, xmlFile);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens an authenticated request to {@code <server URL><pathAndQuery>}.
     */
    HttpURLConnection open(String pathAndQuery, String method) throws IOException {
        if (serverUrl == null || serverUrl.isBlank()) {
            throw new IOException("The IFI CLAIMS server URL is not set.");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl.trim().replaceAll("/+$", "") + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Authorization", authorization);
        return connection;
    }

    /**
     * Throws unless the code is 200 OK, naming what the service answered.
     */
    static void checkOk(int code, String subject) throws IOException {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
                return;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new IOException("IFI CLAIMS service refused the user name or password.");
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new IOException("Not found on the IFI CLAIMS service: " + subject);
            default:
                throw new IOException(String.format("IFI CLAIMS service answered %d for %s", code, subject));
        }
    }

    private static String patentPath(String patentNumber) {
        return "/patents/" + URLEncoder.encode(patentNumber.trim(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The response code of a HEAD request, or -1 if there is none.
     */
    private int status(String path) {
        try {
            HttpURLConnection connection = open(path, "HEAD");
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            logger.log(Level.FINE, "IFI CLAIMS service not reachable.", e);
            return -1;
        }
    }
}

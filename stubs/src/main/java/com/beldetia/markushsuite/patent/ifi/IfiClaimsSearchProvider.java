/*
 * Stand-in for the maker's IFI CLAIMS number search (com.beldetia.markushsuite.patent.ifi), which
 * cannot be had: asks the IFI CLAIMS service (see IfiClaimsDownloader) for the patent numbers that
 * start with a prefix.
 */
package com.beldetia.markushsuite.patent.ifi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class IfiClaimsSearchProvider {

    private static final int MAX_RESULTS = 20;

    private final IfiClaimsDownloader client;

    public IfiClaimsSearchProvider(String serverUrl, String username, String password) {
        client = new IfiClaimsDownloader(serverUrl, username, password);
    }

    /**
     * The patent numbers on the service that start with the prefix (at most 20).
     */
    public List<String> search(String prefix) throws IOException {
        String query = "/search?rows=" + MAX_RESULTS + "&prefix=" + URLEncoder.encode(prefix.trim(), StandardCharsets.UTF_8);
        HttpURLConnection connection = client.open(query, "GET");
        try {
            IfiClaimsDownloader.checkOk(connection.getResponseCode(), "search " + prefix);
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.readLines(in, StandardCharsets.UTF_8).stream()
                        .map(String::trim)
                        .filter(line -> !line.isEmpty())
                        .toList();
            }
        } finally {
            connection.disconnect();
        }
    }
}

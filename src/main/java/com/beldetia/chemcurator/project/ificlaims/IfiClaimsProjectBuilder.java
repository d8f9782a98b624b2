/*
 * Builds a project from a patent downloaded from the IFI CLAIMS service. The static build creates
 * a builder for the project folder and starts it through the base class. obtainInputFile reads the
 * server URL, username and password from the preferences and downloads the patent as XML into the
 * project folder. It refuses to run when the service is not enabled.
 */
package com.beldetia.chemcurator.project.ificlaims;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectBuilder;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsDownloader;

import java.io.File;
import java.io.IOException;

public class IfiClaimsProjectBuilder extends AbstractProjectBuilder {

    private final String patentNumber;

    /**
     * Wraps the folder path in a File and hands the work to the base class's start().
     */
    public static void build(String patentNumber, String projectFolder) {
        new IfiClaimsProjectBuilder(patentNumber, new File(projectFolder)).start();
    }

    private IfiClaimsProjectBuilder(String patentNumber, File projectFolder) {
        super("IFI CLAIMS Patent Services", projectFolder);
        this.patentNumber = patentNumber;
    }

    @Override
    protected File obtainInputFile() throws IOException {
        progressMonitor.setDisplayName(String.format("Downloading patent (%s)", patentNumber));
        File projectFolder = getProjectFolder();
        // The XML file is named after the folder. For example, folder "/data/US123" gives
        // "/data/US123/US123.xml".
        File targetFile = new File(projectFolder, String.format("%s.xml", projectFolder.getName()));

        try {
            boolean enabled = CuratorPreferences.getBooleanProperty("ificlaims.enabled");

            if (!enabled) {
                // This is not an IOException, so it passes the catch below unwrapped.
                throw new IllegalStateException("Access to IFI CLAIMS service is not configured.");
            }

            String serverUrl = CuratorPreferences.getProperty("ificlaims.server.url");
            String username = CuratorPreferences.getProperty("ificlaims.server.username");
            String password = CuratorPreferences.getPasswordProperty("ificlaims.server.password");

            IfiClaimsDownloader downloader = new IfiClaimsDownloader(serverUrl, username, password);
            downloader.download(patentNumber, targetFile);

            return targetFile;
        } catch (IOException e) {
            // Any download IOException is re-thrown with a generic message, and the original is
            // kept as its cause.
            throw new IOException("Download failed.", e);
        }
    }
}

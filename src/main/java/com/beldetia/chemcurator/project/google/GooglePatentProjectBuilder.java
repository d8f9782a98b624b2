/*
 * Builds a project by downloading a patent into the project folder through the
 * AbstractProjectBuilder flow. build constructs an instance and calls start, and the base class
 * calls obtainInputFile for the file to work from. The language flag passed to the download is
 * true only when lang is exactly "Original".
 */
package com.beldetia.chemcurator.project.google;

import com.beldetia.chemcurator.project.AbstractProjectBuilder;
import com.beldetia.markushsuite.patent.google.GooglePatentRequester;

import java.io.File;
import java.io.IOException;

public class GooglePatentProjectBuilder extends AbstractProjectBuilder {

    private final String patentNumber;
    private final String lang;

    public static void build(
            final String patentNumber,
            final String projectFolder,
            final String lang) {

        new GooglePatentProjectBuilder(patentNumber, new File(projectFolder), lang).start();
    }

    private GooglePatentProjectBuilder(
            final String patentNumber,
            final File projectFolder,
            final String lang) {

        super("Google Patents", projectFolder);

        this.patentNumber = patentNumber;
        this.lang = lang;
    }

    @Override
    protected File obtainInputFile() throws IOException {

        // Shows the patent number in the progress monitor for the duration of the download.
        progressMonitor.setDisplayName(
                String.format("Downloading patent (%s)", patentNumber));

        final File projectFolder = getProjectFolder();
        // The returned path is built from the folder name, e.g. folder /data/US1 gives
        // /data/US1/US1.html; it is not taken from download's result.
        final File targetFile = new File(projectFolder,
                String.format("%s.html", projectFolder.getName()));

        GooglePatentRequester.download(patentNumber, lang.equals("Original"), projectFolder);
        return targetFile;
    }

}

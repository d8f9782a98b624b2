package com.beldetia.chemcurator.project;

import beldetia.license.LicenseHandler;

import com.beldetia.chemcurator.project.file.FileProjectBuilder;

import java.io.File;

/**
 * Creates project and loads or annotates document in one shot.
 */
public class BatchProjectBuilder extends FileProjectBuilder {

    /**
     * Builds the project.
     * Wrapper for the constructor and build.
     * 
     * @param filePath the document path
     * @param projectFolder the destination folder
     */
    public static void build(String filePath, String projectFolder) {

        // Calls build() directly rather than start(), so it blocks until done. Failures are only
        // logged, not thrown.
        final BatchProjectBuilder builder = new BatchProjectBuilder(filePath, projectFolder);
        builder.build();
    }

    /**
     * Constructor.
     * 
     * @param filePath the document path
     * @param projectFolder the destination folder
     */
    private BatchProjectBuilder(String filePath, String projectFolder) {
        super(filePath, new File(projectFolder), null);

        // Runs in the constructor, before any build step touches the file system.
        checkLicense();
    }

    private static void checkLicense() {
        LicenseHandler.getInstance().checkLicense("Document to Structure");
    }

    /**
     * A no-op finish, so batch builds add no finalization step.
     */
    @Override
    protected void finish() {}
}

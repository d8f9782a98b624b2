/*
 * Supplies the two input hooks of AbstractProjectBuilder for a local document. obtainInputFile
 * checks that the path still names a regular file. preprocessInputFile converts a Thomson XML
 * document with output into the project folder, and passes any other document through unchanged.
 * build creates the builder and calls start.
 */
package com.beldetia.chemcurator.project.file;

import com.beldetia.chemcurator.project.AbstractProjectBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang3.Range;

/**
 * Creates a project from a local document. A Thomson XML document is turned into HTML before
 * annotation.
 */
public class FileProjectBuilder extends AbstractProjectBuilder {

    private final String filePath;

    public static void build(String filePath, String projectFolder, Range<Integer> pageRange) {
        new FileProjectBuilder(filePath, new File(projectFolder), pageRange).start();
    }

    protected FileProjectBuilder(String filePath, File projectFolder, Range<Integer> pageRange) {
        super(filePath, projectFolder, pageRange);
        this.filePath = filePath;
    }

    @Override
    protected File obtainInputFile() throws IOException {
        File inputFile = new File(filePath);
        // The path is checked again here because the file may have gone since the wizard validated
        // it.
        if (!inputFile.isFile()) {
            throw new FileNotFoundException("Input file does not exist: " + filePath);
        }
        return inputFile;
    }

    @Override
    protected File preprocessInputFile(File input) throws IOException {
        return ThomsonHack.isThomsonXml(input.getPath()) ? ThomsonHack.apply(input.getPath(), getProjectFolder()) : input;
    }
}

/*
 * Runs the --createProject command-line option through the default sendopts CommandLine. One test
 * expects the licence check to throw IllegalStateException before the target folder exists; the
 * other expects a call with one missing argument to fail with exit code 1.
 */
package com.beldetia.chemcurator.project;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * --createProject: the licence check refuses before any folder is made.
 */
public class FileProjectBuildTest {

    @Test
    public void licenceCheckRefusesTheBatchBuild() throws Exception {
        File parent = Files.createTempDirectory("batch").toFile();
        File input = new File(parent, "paper.html");
        Files.writeString(input.toPath(), "<html><body><p>Benzoic acid in ethanol.</p></body></html>");
        // The test never creates this folder, so it can exist afterwards only if the command made
        // it.
        File folder = new File(parent, "refused");
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> CommandLine.getDefault().process("--createProject", input.getPath(), folder.getPath()));
        // Only the prefix is compared, so anything after it in the message may change.
        assertTrue(refused.getMessage().startsWith("No valid license found"));
        assertFalse(folder.exists());
    }

    @Test
    public void wrongArgumentCountIsRefused() {
        // --createProject needs an input path and a folder; with only the input, process throws
        // CommandException and its exit code must be 1.
        assertEquals(1, assertThrows(CommandException.class,
                () -> CommandLine.getDefault().process("--createProject", "paper.html")).getExitCode());
    }
}

package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.project.file.FileProjectBuilder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * --createProject: the licence check refuses; behind it, the same build makes the project.
 */
public class FileProjectBuildTest {

    @Test
    public void licenceCheckRefusesTheBatchBuild() throws Exception {
        File folder = new File(Files.createTempDirectory("batch").toFile(), "refused");
        try {
            BatchProjectBuilder.build("paper.html", folder.getPath());
            fail("the licence check passed");
        } catch (IllegalStateException expected) {
        }
        assertFalse(folder.exists());
    }

    @Test
    public void wrongArgumentCountIsRefused() {
        try {
            CommandLine.getDefault().process("--createProject", "paper.html");
            fail("accepted");
        } catch (CommandException e) {
            assertEquals(1, e.getExitCode());
        }
    }

    @Test
    public void documentBecomesProjectWithItsNamesMarked() throws Exception {
        File parent = Files.createTempDirectory("build").toFile();
        File input = new File(parent, "note.html");
        Files.writeString(input.toPath(), "<html><body><p>Benzoic acid was heated in ethanol.</p></body></html>");
        File folder = new File(parent, "study");

        new FileProjectBuilder(input.getPath(), folder, null) { }.build();

        assertTrue(new File(folder, "project.xml").isFile());
        assertTrue(new File(folder, "project.notes").isFile());
        assertTrue(new File(folder, "resources/note.html").isFile());
        Elements marked = Jsoup.parse(new File(folder, "study.html"), "UTF-8").getElementsByAttribute("smiles");
        assertEquals(2, marked.size());
        Element first = marked.first();
        assertEquals("Benzoic acid", first.attr("data-name"));
        assertEquals("Systematic name", first.attr("data-source"));
    }

    @Test
    public void failingBuildRemovesTheFolder() throws Exception {
        File parent = Files.createTempDirectory("fail").toFile();
        File input = new File(parent, "slides.pptx");
        Files.writeString(input.toPath(), "not a document");
        File folder = new File(parent, "study");

        new FileProjectBuilder(input.getPath(), folder, null) { }.build();

        assertFalse(folder.exists());
    }
}

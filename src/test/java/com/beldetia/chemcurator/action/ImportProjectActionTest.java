/*
 * Drives ImportProjectAction with no windows. The recording dialogs stand in for the user: the
 * userInput hook types into ZipImportPanel's private text fields when that panel is shown, and the
 * queued answers confirm or refuse. The panel itself is the first recorded message, so the message
 * under test is the second one.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.view.ZipImportPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.NotifyDescriptor;

/**
 * ZIP Import as the user fills in its dialog.
 */
public class ImportProjectActionTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.useRecordingDialogs();
        // A fresh temporary folder per test serves as the import location and holds the ZIP files.
        dir = Files.createTempDirectory("import").toFile();
    }

    @Test
    public void zipWithOneProjectFolderIsUnpackedAndOpened() throws Exception {
        File zip = zip("good.zip", "imported/project.xml",
                "<c:projectDescriptor xmlns:c=\"http://www.beldetia.com/chemcurator\" projectName=\"imported\" documentFile=\"imported.html\"/>",
                "imported/imported.html", "<p>x</p>");
        importZip(zip.getPath(), dir.getPath());

        // Polled because the project may open after actionPerformed returns.
        TestSupport.waitFor(() -> Arrays.stream(OpenProjects.getDefault().getOpenProjects())
                .anyMatch(p -> p.getProjectDirectory().getName().equals("imported")));
        assertTrue(new File(dir, "imported/imported.html").isFile());
    }

    @Test
    public void refusedInputsGiveTheirMessages() throws Exception {
        importZip("", dir.getPath());
        expectMessage("Empty file name or project location");

        importZip(new File(dir, "missing.zip").getPath(), dir.getPath());
        expectMessage("Cannot read the given ZIP file.");

        // Two top-level folders are refused before unpacking, which is why folder "a" must not
        // exist.
        importZip(zip("two.zip", "a/x.txt", "x", "b/y.txt", "y").getPath(), dir.getPath());
        expectMessage("Error in the ZIP file: it must contain a single project folder)");
        assertFalse(new File(dir, "a").exists());

        new File(dir, "existing").mkdir();
        // OK accepts the input dialog, then NO declines overwriting, so the existing folder gets
        // no x.txt.
        importZip(zip("existing.zip", "existing/x.txt", "x").getPath(), dir.getPath(),
                NotifyDescriptor.OK_OPTION, NotifyDescriptor.NO_OPTION);
        // The expected text must match the action's message character for character.
        expectMessage("A project with the same name already exists.\nDo you want to overwirite it?");
        assertFalse(new File(dir, "existing/x.txt").exists());
    }

    /**
     * Runs the action; the user types the two fields of its dialog and answers the dialogs (OK,
     * then YES, unless answers are given).
     */
    private static void importZip(String zipFile, String location, Object... answers) throws Exception {
        // Resetting per call keeps the panel at index 0 and the result message at index 1.
        TestSupport.Dialogs.reset();
        TestSupport.Dialogs.answers.addAll(Arrays.asList(answers));
        // Only the ZipImportPanel message gets input; other dialogs are left as they are.
        TestSupport.Dialogs.userInput = message -> {
            if (message instanceof ZipImportPanel) {
                setField((ZipImportPanel) message, "zipFileTextField", zipFile);
                setField((ZipImportPanel) message, "projectLocationTextField", location);
            }
        };
        new ImportProjectAction().actionPerformed(null);
    }

    private static void setField(ZipImportPanel panel, String name, String text) {
        try {
            // The field names must match ZipImportPanel's private fields; a renamed field makes
            // this throw AssertionError.
            Field field = ZipImportPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            ((JTextField) field.get(panel)).setText(text);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void expectMessage(String message) throws InterruptedException {
        // More than one message means the result has followed the input panel.
        TestSupport.waitFor(() -> TestSupport.Dialogs.messages().size() > 1);
        assertEquals(message, TestSupport.Dialogs.messages().get(1));
    }

    private File zip(String name, String... entries) throws Exception {
        File zip = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments alternate entry name and content, so ("a/x.txt", "x", "b/y.txt", "y")
            // gives two entries. An odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        return zip;
    }
}

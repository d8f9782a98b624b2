/*
 * Covers the file side of a project: renaming, deleting with confirmation, saving document edits,
 * notes saved as typed, scrolling the notes, the document viewer's divider and its behaviour on an
 * unreadable file, removing a marking and ZIP export. Each test writes a project under its own
 * temporary parent and opens it with TestSupport before acting on it. Much of the work happens in
 * the background or on the Swing event thread, so results are awaited with TestSupport.waitFor or
 * run inside invokeAndWait. Dialogs are recorded, and answers can be queued in advance.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.action.ExportProjectAction;
import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.chemcurator.notes.model.NotesDataObject;
import com.beldetia.chemcurator.notes.view.NotesTopComponent;
import com.beldetia.chemcurator.project.xml.ProjectSharing;
import com.beldetia.chemcurator.project.xml.StructureList;
import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Rename, delete, saving edits, removing a marking, notes and the ZIP export of a project.
 */
public class ProjectFilesTest {

    /**
     * A fresh temporary directory per test that holds the projects it writes.
     */
    private File parent;

    @Before
    public void setUp() throws Exception {
        TestSupport.useRecordingDialogs();
        parent = Files.createTempDirectory("projects").toFile();
    }

    @Test
    public void renameMovesFolderDocumentAndDescriptor() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "old", "<p>x</p>"));
        // The rename must move the folder and rename the document, and write the new names into
        // the descriptor.
        project.handleRename("new");

        File dir = new File(parent, "new");
        assertFalse(new File(parent, "old").exists());
        assertTrue(new File(dir, "new.html").isFile());
        String xml = Files.readString(new File(dir, CuratorProject.PROJECT_FILE).toPath());
        // The XML is passed as the assertion message so a failure shows what was written.
        assertTrue(xml, xml.contains("documentFile=\"new.html\"") && xml.contains("projectName=\"new\""));
    }

    @Test
    public void deleteAsksOnceAndDeletesOnlyAfterYes() throws Exception {
        CuratorProject first = TestSupport.open(TestSupport.writeProject(parent, "first", "<p>x</p>"));
        CuratorProject second = TestSupport.open(TestSupport.writeProject(parent, "second", "<p>x</p>"));

        // One NO answer is queued for the first delete; the second delete runs without a queued
        // answer and the projects are removed.
        TestSupport.Dialogs.answers.add(NotifyDescriptor.NO_OPTION);
        CuratorProject.delete(Arrays.asList(first, second));
        assertTrue(new File(parent, "first").exists());
        // Deleting two projects asks one question, with the count in the text.
        assertEquals("Do you really want to delete these 2 projects with all their files?", TestSupport.Dialogs.messages().get(0));

        CuratorProject.delete(Arrays.asList(first, second));
        assertFalse(new File(parent, "first").exists());
        assertFalse(new File(parent, "second").exists());
    }

    @Test
    public void savedEditReachesFileAndMarksSharedProjectModified() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "shared", "<p>x</p>"));
        // Id, revision and last-modified set to 1 make the project count as shared; persist writes
        // that and the status becomes SHARED_CLEAN.
        ProjectSharing sharing = new ProjectSharing();
        sharing.setId(1L);
        sharing.setRevision(1);
        sharing.setLastModified(1L);
        project.getDescriptor().setProjectSharing(sharing);
        project.persist(false);
        assertEquals(ProjectStatus.SHARED_CLEAN, project.getProjectStatus());

        // saveChanges writes through the callback's stream; the status change and the descriptor
        // update follow later, hence the waits below.
        CuratorProject.saveChanges(FileUtil.toFileObject(project.getDocumentFile()),
                out -> out.write("<p>edited</p>".getBytes(StandardCharsets.UTF_8)));

        TestSupport.waitFor(() -> project.getProjectStatus() == ProjectStatus.SHARED_DIRTY);
        assertEquals("<p>edited</p>", Files.readString(project.getDocumentFile().toPath()));
        // The on-disk descriptor must carry the dirty flag as well, not only the in-memory status.
        TestSupport.waitFor(() -> read(new File(parent, "shared/project.xml")).contains("dirty=\"true\""));
    }

    @Test
    public void typedNotesAreSavedAfterTypingStops() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "notes", "<p>x</p>"));
        NotesDataObject notes = (NotesDataObject) DataObject.find(FileUtil.toFileObject(project.getNotesFile()));
        // Inserting into the notes document is all the test does; nothing saves explicitly, so the
        // file is expected to be written after typing stops.
        notes.getDocument().insertString(0, "yield 82 %", null);

        // read returns "" on any failure, so waitFor keeps polling until the file holds the text.
        TestSupport.waitFor(() -> read(project.getNotesFile()).equals("yield 82 %"));
    }

    @Test
    public void wheelWithoutCtrlScrollsTheNotes() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "long notes", "<p>x</p>"));
        // 200 lines are far taller than the 200-pixel editor set below, so the notes can scroll.
        Files.writeString(project.getNotesFile().toPath(), "line\n".repeat(200));
        NotesDataObject notes = (NotesDataObject) DataObject.find(FileUtil.toFileObject(project.getNotesFile()));
        SwingUtilities.invokeAndWait(() -> {
            NotesTopComponent editor = new NotesTopComponent(notes);
            JScrollPane scrollPane = TestSupport.components(editor, JScrollPane.class).get(0);
            JTextArea text = TestSupport.components(editor, JTextArea.class).get(0);
            // Size and layouts are set by hand so the viewport is smaller than the text; without
            // them there would be nothing to scroll.
            editor.setSize(300, 200);
            editor.doLayout();
            scrollPane.doLayout();
            scrollPane.getViewport().doLayout();
            // Modifiers are 0, so Ctrl is not held; the event scrolls by units, 3 units per notch,
            // with a rotation of 1, which scrolls down.
            text.dispatchEvent(new MouseWheelEvent(text, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            assertTrue(scrollPane.getVerticalScrollBar().getValue() > 0);
        });
    }

    @Test
    public void onlyTheActiveViewerStoresDividerMoves() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "split", "<p>x</p>"));
        DataObject document = DataObject.find(FileUtil.toFileObject(project.getDocumentFile()));
        document.getLookup().lookup(OpenCookie.class).open();
        // Opening shows the viewer asynchronously, so the test waits until the registry holds it.
        TestSupport.waitFor(() -> CuratorTopComponentRegistry.getDocumentViewerTopComponent(document) != null);
        DocumentViewerTopComponent viewer = CuratorTopComponentRegistry.getDocumentViewerTopComponent(document);
        JSplitPane splitPane = viewer.getDocumentViewer().getSplitPane();
        // once painted, the viewer is loaded
        SwingUtilities.invokeAndWait(() -> splitPane.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()));
        TestSupport.waitFor(() -> viewer.getDocumentViewer().isLoaded());
        Preferences preferences = NbPreferences.forModule(DocumentViewerTopComponent.class);
        // Removed first, so any stored value comes from the move below.
        preferences.remove(DocumentViewerTopComponent.SELECTION_DIVIDER_PROPERTY);
        SwingUtilities.invokeAndWait(() -> splitPane.setDividerLocation(40));
        int stored = preferences.getInt(DocumentViewerTopComponent.SELECTION_DIVIDER_PROPERTY, 0);
        // The stored value is negative, so it is not the raw pixel location of 40.
        assertTrue(stored < 0);

        SwingUtilities.invokeAndWait(() -> {
            TopComponent other = new TopComponent();
            other.open();
            other.requestActive();
            // Another top component is active now, so this move must not change the stored value.
            splitPane.setDividerLocation(60);
        });
        assertEquals(stored, preferences.getInt(DocumentViewerTopComponent.SELECTION_DIVIDER_PROPERTY, 0));
    }

    @Test
    public void unreadableDocumentOpensNoViewer() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "missing", "<p>x</p>"));
        DataObject document = DataObject.find(FileUtil.toFileObject(project.getDocumentFile()));
        project.getDocumentFile().delete();
        List<Throwable> failures = new ArrayList<>();
        // Uncaught exceptions on the event thread are collected instead of only logged; the
        // handler is removed in finally.
        SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> failures.add(e)));
        try {
            document.getLookup().lookup(OpenCookie.class).open();
            // Waits for the open's event-thread work to run, so any exception is thrown before the
            // check.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        }
        // Opening a deleted document must throw nothing on the event thread.
        assertEquals(List.of(), failures);
        // readable again, the next open shows it
        Files.writeString(project.getDocumentFile().toPath(), "<p><span smiles=\"CCO\">ethanol</span></p>");
        document.getLookup().lookup(OpenCookie.class).open();
        // One marked span in the rewritten file gives one entry in the viewer's structure list.
        TestSupport.waitFor(() -> structures(document).getModel().getSize() == 1);
    }

    @Test
    public void removeMarkingRewritesTheDocument() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "marked",
                "<p><span class=\"chemical\" smiles=\"CCO\">ethanol</span> and water</p>"));
        DataObject document = DataObject.find(FileUtil.toFileObject(project.getDocumentFile()));
        document.getLookup().lookup(OpenCookie.class).open();
        TestSupport.waitFor(() -> structures(document).getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> {
            // Selection and click both happen on the event thread, the first structure being the
            // ethanol marking.
            structures(document).setSelectedIndex(0);
            TestSupport.components(CuratorTopComponentRegistry.getDocumentViewerTopComponent(document), JButton.class).stream()
                    .filter(b -> "Remove Marking".equals(b.getText())).findFirst().get().doClick();
        });
        // The span is removed while its text stays in place.
        TestSupport.waitFor(() -> read(project.getDocumentFile()).contains("<p>ethanol and water</p>"));
    }

    @Test
    public void exportToZipHoldsProjectFolderAndMolExports() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(parent, "zipped", "<p>x</p>"));
        // A one-record SD file for the project's structure list.
        Files.writeString(new File(parent, "zipped/hits.sdf").toPath(), "ethanol\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0\n    0.0000    0.0000    0.0000 C   0  0\n"
                + "    0.0000    0.0000    0.0000 O   0  0\n  1  2  1  0\n  2  3  1  0\nM  END\n$$$$\n");
        StructureList list = new StructureList();
        list.setFileName("hits.sdf");
        project.getDescriptor().getStructureLists().add(list);
        // This preference makes the export also write each structure list as mol files; it is
        // removed at the end.
        CuratorPreferences.setBooleanProperty("export.molfiles", true);
        File zip = new File(parent, "out.zip");
        // the user keeps the offered name's folder and types "out"; the action adds ".zip"
        try (MockedStatic<WindowManager> windows = TestSupport.mainWindow(null);
                MockedStatic<FileChooserUtils> chooser = mockStatic(FileChooserUtils.class)) {
            // The dialog is offered "zipped.zip" and returns "out" with no extension, so the zip
            // is expected at out.zip.
            chooser.when(() -> FileChooserUtils.showSaveDialog(any(), any(), eq("zipped.zip"))).thenReturn(new File(parent, "out"));
            new ExportProjectAction(DataObject.find(FileUtil.toFileObject(project.getDocumentFile()))).actionPerformed(null);
        }
        TestSupport.waitFor(() -> {
            try (ZipFile zipFile = new ZipFile(zip)) {
                // The list's records go under mol/ in a folder named after hits.sdf without the
                // extension, numbered with six digits from 1.
                return zipFile.getEntry("zipped/project.xml") != null && zipFile.getEntry("zipped/zipped.html") != null
                        && zipFile.getEntry("zipped/mol/hits/000001.mol") != null;
            }
        });
        CuratorPreferences.removeProperty("export.molfiles");
    }

    private static JList<?> structures(DataObject document) {
        // The first JList in the viewer is taken as its structure list.
        return TestSupport.components(CuratorTopComponentRegistry.getDocumentViewerTopComponent(document), JList.class).get(0);
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            // Any failure, such as a file not yet written, reads as "", which lets waitFor keep
            // polling.
            return "";
        }
    }
}

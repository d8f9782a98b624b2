/*
 * Checks how a folder holding a project descriptor becomes an open CuratorProject.
 * TestSupport.writeProject lays down the files and TestSupport.open opens the folder. The tests
 * then inspect the project's descriptor, status, notes file, logical view node and editor windows.
 * Each test works in its own temp directory. The only shared state is the platform's window
 * registry, which windows() narrows down to one folder.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.structurelist.StructureListTest;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.modules.project.uiapi.ProjectOpenedTrampoline;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.windows.TopComponent;

public class ProjectLoadingTest {

    /**
     * Written verbatim as the body of each .mrv file in the node test; no assertion reads this
     * text back.
     */
    private static final String EMPTY_MARKUSH = "\n\n\n  0  0  0  0  0  0  0  0  0  0999 V2000\nM  END\n$$$$\n";

    @Test
    public void folderWithProjectXmlOpensAndGetsNotes() throws Exception {
        File dir = TestSupport.writeProject(Files.createTempDirectory("load").toFile(), "study", "<p>x</p>");
        CuratorProject project = TestSupport.open(dir);
        assertEquals("study", project.getDescriptor().getProjectName());
        assertEquals(ProjectStatus.LOCAL, project.getProjectStatus());
        assertTrue(new File(dir, CuratorProject.NOTES_FILE).isFile());
        // The parent temp directory holds no project descriptor, so the project manager must not
        // treat it as a project; finding the child project does not make its parent one.
        assertNull(ProjectManager.getDefault().findProject(FileUtil.toFileObject(dir.getParentFile())));
    }

    @Test
    public void nodeShowsDocumentNotesMarkushThenCompounds() throws Exception {
        File dir = TestSupport.writeProject(Files.createTempDirectory("nodes").toFile(), "study", "<p>x</p>");
        // The mixed case is deliberate: the expected order alpha.mrv before Zeta.mrv ignores case,
        // whereas plain String order would put 'Z' (90) before 'a' (97).
        for (String markush : new String[]{"Zeta.mrv", "alpha.mrv"}) {
            Files.writeString(new File(dir, markush).toPath(), EMPTY_MARKUSH);
        }
        // Only list.sdf is expected to appear, and it is shown as "list" without its extension;
        // Zeta.sdf and readme.txt are absent from the expected children.
        for (String other : new String[]{"list.sdf", "Zeta.sdf", "readme.txt"}) {
            new File(dir, other).createNewFile();
        }
        CuratorProject project = TestSupport.open(dir);
        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();

        String children = Arrays.stream(root.getChildren().getNodes(true))
                .map(Node::getDisplayName).collect(Collectors.joining(","));
        // The fixed entries Document and Notes come first, then the Markush files, then the
        // structure lists.
        assertEquals("Document,Notes,alpha.mrv,Zeta.mrv,list", children);
        // findPath is expected to find no node for the project folder itself under the root.
        assertNull(project.getLookup().lookup(LogicalViewProvider.class).findPath(root, DataObject.find(project.getProjectDirectory())));
        assertEquals("<html>study</html>", root.getHtmlDisplayName());
        assertEquals("Local project", root.getShortDescription());
    }

    @Test
    public void closingTheProjectClosesItsWindows() throws Exception {
        File dir = TestSupport.writeProject(Files.createTempDirectory("close").toFile(), "study", "<p>x</p>");
        new File(dir, "list.sdf").createNewFile();
        CuratorProject project = TestSupport.open(dir);
        StructureListUtils.openEditor(StructureListTest.find(dir, "list.sdf"));
        StructureListTest.find(dir, "study.html").getLookup().lookup(OpenCookie.class).open();
        // Both editors open asynchronously, so the test polls until exactly two editor windows for
        // this folder are registered before closing the project.
        TestSupport.waitFor(() -> windows(dir) == 2);

        // Invokes the project's ProjectOpenedHook through the trampoline, the way the platform
        // reports a closed project; the windows close asynchronously, hence the second wait.
        ProjectOpenedTrampoline.DEFAULT.projectClosed(project.getLookup().lookup(ProjectOpenedHook.class));
        TestSupport.waitFor(() -> windows(dir) == 0);
    }

    /**
     * Counts open EditorTopComponents whose primary file sits directly in dir, so windows for
     * other temp projects or for files in subfolders never change the count.
     */
    private static long windows(File dir) {
        return TopComponent.getRegistry().getOpened().stream().filter(tc -> tc instanceof EditorTopComponent
                && ((EditorTopComponent) tc).getDataObject().getPrimaryFile().getParent().equals(FileUtil.toFileObject(dir))).count();
    }
}

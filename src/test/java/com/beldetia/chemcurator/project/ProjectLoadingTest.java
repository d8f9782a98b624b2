package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.TestSupport;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;

public class ProjectLoadingTest {

    @Test
    public void folderWithProjectXmlOpensAndGetsNotes() throws Exception {
        File dir = TestSupport.writeProject(Files.createTempDirectory("load").toFile(), "study", "<p>x</p>");
        CuratorProject project = TestSupport.open(dir);
        assertEquals("study", project.getDescriptor().getProjectName());
        assertEquals(ProjectStatus.LOCAL, project.getProjectStatus());
        assertTrue(new File(dir, CuratorProject.NOTES_FILE).isFile());
    }

    @Test
    public void folderWithoutProjectXmlIsNoProject() throws Exception {
        File dir = Files.createTempDirectory("noproject").toFile();
        assertNull(ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir))));
    }
}

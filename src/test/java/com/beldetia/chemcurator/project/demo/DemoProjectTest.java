/*
 * Drives the demo project wizard panel through its validation and then unpacks the demo project
 * with DemoProjectService. It checks that the unpacked descriptor's first Markush structure and
 * its examples file match the project's accessors. It also checks that the document carries smiles
 * attributes and that a notes file was created. The panel is validated again after unpacking, so
 * the location that passed before must now be refused.
 */
package com.beldetia.chemcurator.project.demo;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.xml.MarkushStructure;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;

public class DemoProjectTest {

    @Test
    public void demoProjectIsUnpackedWhereTheWizardCheckedAndNotTwice() throws Exception {
        DemoProjectWizardPanel panel = new DemoProjectWizardPanel();
        DemoProjectVisualPanel form = (DemoProjectVisualPanel) panel.getComponent();
        // A location made only of whitespace must be refused like an empty one.
        form.projectLocation.setText(" ");
        TestSupport.assertRefused(panel, "Empty project location path.");
        File location = Files.createTempDirectory("demo").toFile();
        form.projectLocation.setText(location.getPath());
        // Must not throw for the fresh temp directory; this is the check the wizard makes before
        // the demo is unpacked at the same path.
        panel.validate();
        DemoProjectService.createDemoProject(location.getPath());

        File dir = new File(location, DemoProjectService.DEMO_PROJECT_NAME);
        CuratorProject project = (CuratorProject) ProjectManager.getDefault().findProject(FileUtil.toFileObject(dir));
        MarkushStructure markush = project.getDescriptor().getMarkushStructures().get(0);
        assertEquals(project.getMarkushFile("Claimed Markush structure").getName(), markush.getFileName());
        assertTrue(project.getExamplesFile("Claimed Markush structure").isFile());
        assertEquals(markush.getExamples().getFileName(), project.getExamplesFile("Claimed Markush structure").getName());
        assertTrue(Files.readString(project.getDocumentFile().toPath()).contains("smiles="));
        assertTrue(project.getNotesFile().isFile());
        // The unchanged location now holds a folder named DEMO_PROJECT_NAME, which the panel
        // reports as an existing project.
        TestSupport.assertRefused(panel, "Project already exists.");
    }
}

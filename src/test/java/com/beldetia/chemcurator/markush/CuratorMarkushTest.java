/*
 * Each test starts from project "p" holding one Markush file, core.mrv, opened through
 * TestSupport. It then looks up the file's data object with StructureListTest.find. Without a
 * licence the object stays read-only. The other tests install an editable model by reflection
 * through loadEditable, then check that edits reach core.mrv and core.sdf. They also check that
 * copy, rename and delete act on the .mrv/.sdf pair and on the project registries read through
 * registered.
 */
package com.beldetia.chemcurator.markush;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.cookie.CreateCopyOfCookie;
import com.beldetia.chemcurator.markush.model.CuratorMarkushDataObject;
import com.beldetia.chemcurator.project.CuratorMarkushRegistry;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markush.structurelist.model.StructureTableModelOptions;
import com.beldetia.markush.util.MoleculeUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.beldetia.chemcurator.structurelist.StructureListTest.find;
import static com.beldetia.chemcurator.structurelist.StructureListTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.openide.filesystems.FileUtil;

/**
 * A Markush structure and its examples file, edited behind the licence check: the model is the
 * editable one that load() builds when the licence allows Markush editing.
 */
public class CuratorMarkushTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.useRecordingDialogs();
        dir = TestSupport.writeProject(Files.createTempDirectory("markush").toFile(), "p", "<p>x</p>");
        // Written before the project is opened, so opening alone must create core.sdf and register
        // core.mrv, as the first test checks.
        Files.writeString(new File(dir, "core.mrv").toPath(), "*c1ccc(cc1)C(=O)O\n");
        TestSupport.open(dir);
    }

    @Test
    public void withoutLicenceTheMarkushIsReadOnlyAndGetsItsExamplesFile() throws Exception {
        CuratorMarkushDataObject markush = find(dir, "core.mrv");
        assertEquals(1, markush.getNodeDelegate().getChildren().getNodesCount());
        assertTrue(new File(dir, "core.sdf").isFile());
        assertEquals(Collections.singletonList("core.mrv"), registered(dir, "markushStructure"));
        try {
            // The read-only model must throw IllegalStateException; any other outcome fails the
            // test.
            markush.getFragmentModel().setMarkush(MolImporter.importMol("*c1ccccc1"));
            fail("edited without licence");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void editsAreSavedToTheMrvAndTheExamplesToTheSdf() throws Exception {
        CuratorMarkushDataObject markush = find(dir, "core.mrv");
        GuiFragmentModel fragments = loadEditable(markush);
        Molecule ester = MolImporter.importMol("*c1ccc(cc1)C(=O)OC");
        fragments.setMarkush(ester);
        // The methyl ester has a different formula from the acid, so a matching formula shows that
        // the saved file changed. Saving happens in the background, hence the polling.
        TestSupport.waitFor(() -> MoleculeUtils.readMolecules(new File(dir, "core.mrv")).stream()
                .anyMatch(mol -> ester.getFormula().equals(mol.getFormula())));
        markush.getTableModel().addMolecules(Collections.singletonList(MolImporter.importMol("OC(=O)c1ccc(C)cc1")), true);
        TestSupport.waitFor(() -> MoleculeUtils.readMolecules(new File(dir, "core.sdf")).size() == 1);
    }

    @Test
    public void copyRenameAndDeleteHandleThePair() throws Exception {
        CuratorMarkushDataObject markush = find(dir, "core.mrv");
        loadEditable(markush);
        CreateCopyOfCookie copy = markush.getLookup().lookup(CreateCopyOfCookie.class);
        // Two copies are made: the first is named "core - copy" and the second "core - copy (2)".
        // Both are registered in creation order.
        copy.createCopyOf();
        copy.createCopyOf();
        assertTrue(new File(dir, "core - copy (2).sdf").isFile());
        assertEquals(Arrays.asList("core.mrv", "core - copy.mrv", "core - copy (2).mrv"), registered(dir, "markushStructure"));

        // Renaming changes both files of the pair, and the examples registry keeps the entry in
        // place: core.sdf, alt.sdf, core - copy (2).sdf.
        find(dir, "core - copy.mrv").rename("alt");
        assertTrue(new File(dir, "alt.mrv").isFile() && new File(dir, "alt.sdf").isFile());
        assertFalse(new File(dir, "core - copy.sdf").exists());
        assertEquals(Arrays.asList("core.sdf", "alt.sdf", "core - copy (2).sdf"), registered(dir, "examples"));

        // Deleting removes both files and the Markush registry entry.
        find(dir, "alt.mrv").delete();
        assertFalse(new File(dir, "alt.mrv").exists() || new File(dir, "alt.sdf").exists());
        assertEquals(Arrays.asList("core.mrv", "core - copy (2).mrv"), registered(dir, "markushStructure"));
    }

    /**
     * Builds the model as load() does when the licence allows Markush editing.
     */
    private static GuiFragmentModel loadEditable(CuratorMarkushDataObject markush) throws Exception {
        // Registered first so that getExemplifiedStructureColumns can find the file.
        CuratorMarkushRegistry.registerMarkush(markush.getPrimaryFile());
        GuiFragmentModel fragments = new GuiFragmentModel(
                MoleculeUtils.readMolecules(FileUtil.toFile(markush.getPrimaryFile())).get(0), true);
        // The data object listens to the fragment model; the save test relies on this.
        fragments.addListener(markush);
        fragments.setContextKey(CuratorProject.getContextKey(markush));
        StructureTableModelOptions options = new StructureTableModelOptions(
                CuratorMarkushRegistry.getExemplifiedStructureColumns(markush.getPrimaryFile()));
        options.setEditable(true);
        // The private names "model" and "loadExemplifiedStructures" must match
        // CuratorMarkushDataObject, or these reflective calls throw.
        Field model = CuratorMarkushDataObject.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(markush, new MarkushEditorModel(fragments, options));
        Method examples = CuratorMarkushDataObject.class.getDeclaredMethod("loadExemplifiedStructures");
        examples.setAccessible(true);
        // Called after the model is set, as load() does.
        examples.invoke(markush);
        return fragments;
    }
}

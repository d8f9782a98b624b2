/*
 * Tests ReferenceProviderImpl, which links molecules to the structures tagged in a project's
 * document. Before the tests, a project is opened whose document tags two structures with smiles
 * attributes. Its structure list l.sdf is opened in an editor, and the list's context key is kept.
 * linkMolecules, isDocumentLoaded and startLinking all use that key to find the project. Dialogs
 * are recorded, so queued answers decide the confirmation prompts.
 */
package com.beldetia.chemcurator.service;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.structurelist.model.StructureListDataObject;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.markush.document.DocumentReferenceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.beldetia.chemcurator.structurelist.StructureListTest.editor;
import static com.beldetia.chemcurator.structurelist.StructureListTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.NotifyDescriptor;

/**
 * Linking the structures of a list to their occurrences in the project's document.
 */
public class ReferenceProviderImplTest {

    /**
     * Context key of the open list editor, shared by both tests; a key that belongs to no open
     * project makes the provider refuse.
     */
    private static String context;

    @BeforeClass
    public static void openListEditor() throws Exception {
        TestSupport.useRecordingDialogs();
        File dir = TestSupport.writeProject(Files.createTempDirectory("link").toFile(), "p",
                "<p><span smiles=\"CCO\">ethanol</span> <span smiles=\"OC(=O)c1ccccc1\">benzoic acid</span></p>");
        new File(dir, "l.sdf").createNewFile();
        TestSupport.open(dir);
        StructureListDataObject list = find(dir, "l.sdf");
        StructureListUtils.openEditor(list);
        // The editor opens asynchronously, so the key is read only after it appears.
        TestSupport.waitFor(() -> editor(list) != null);
        context = list.getTableModel().getContextKey();
    }

    @Test
    public void linkingAsksThenSetsTheReferenceOfStructuresFoundInTheDocument() throws Exception {
        // Three candidates: benzoic acid written in a different SMILES order than in the document,
        // benzene, which the document does not contain, and an RgMolecule built from ethanol's
        // atoms.
        List<Molecule> molecules = Arrays.asList(MolImporter.importMol("c1ccccc1C(=O)O"), MolImporter.importMol("c1ccccc1"),
                new RgMolecule(MolImporter.importMol("OCC").getAtomContainer()));
        // The queued NO answers the confirmation prompt, so this first call links nothing.
        TestSupport.Dialogs.answers.add(NotifyDescriptor.NO_OPTION);
        new ReferenceProviderImpl().linkMolecules(context, molecules);
        assertNull(molecules.get(0).getPropertyObject(DocumentReferenceUtils.REFERENCE_PROPERTY));

        new ReferenceProviderImpl().linkMolecules(context, molecules);
        // With no answer queued, the second call goes ahead; benzoic acid matches the document's
        // second tagged structure, giving structure-2, so matching is by structure rather than by
        // SMILES text.
        assertEquals("structure-2", molecules.get(0).getPropertyObject(DocumentReferenceUtils.REFERENCE_PROPERTY));
        assertNull(molecules.get(1).getPropertyObject(DocumentReferenceUtils.REFERENCE_PROPERTY));
        // Benzene gets no reference because it is absent from the document, and the RgMolecule
        // gets none even though ethanol is tagged there.
        assertNull(molecules.get(2).getPropertyObject(DocumentReferenceUtils.REFERENCE_PROPERTY));
    }

    @Test
    public void contextWithoutOpenProjectIsRefused() throws Exception {
        try {
            // An unknown key fails with the same message in linkMolecules and startLinking, while
            // isDocumentLoaded answers false instead of throwing.
            new ReferenceProviderImpl().linkMolecules("no project", Arrays.asList(MolImporter.importMol("CCO")));
            fail("linked without a project");
        } catch (IllegalArgumentException e) {
            assertEquals("Project not found for the context key.", e.getMessage());
        }
        assertFalse(new ReferenceProviderImpl().isDocumentLoaded("no project"));
        assertEquals("Project not found for the context key.", assertThrows(IllegalArgumentException.class,
                () -> new ReferenceProviderImpl().startLinking("no project", null)).getMessage());
    }
}

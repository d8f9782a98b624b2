package com.beldetia.chemcurator.wizard.extractor;

import beldetia.formats.MolImporter;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.structurelist.model.StructureListDataObject;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.chemcurator.wizard.extractor.ExtractorWizardPanel1.StructureFilterMode;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.beldetia.chemcurator.structurelist.StructureListTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.windows.TopComponent;

/**
 * Extraction of the document's structures into a list, through the wizard's panels.
 */
public class ExtractorWizardTest {

    private static final String DOCUMENT = "<p><span smiles=\"OC(=O)c1ccccc1\">benzoic acid</span>"
            + " <span smiles=\"CCO\">ethanol</span> <span smiles=\"CCOC(=O)c1ccccc1\">ethyl benzoate</span>"
            + " <span smiles=\"Cc1ccccc1\">toluene</span> <span smiles=\"OC(=O)c1ccccc1\">benzoic acid</span></p>";

    private static CuratorProject project;
    private static File dir;

    @BeforeClass
    public static void setUp() throws Exception {
        TestSupport.useRecordingDialogs();
        dir = TestSupport.writeProject(Files.createTempDirectory("extract").toFile(), "p", DOCUMENT);
        for (String list : new String[]{"all.sdf", "acids.sdf", "similar.sdf"}) {
            new File(dir, list).createNewFile();
        }
        project = TestSupport.open(dir);
    }

    @Test
    public void withoutFilterEveryStructureIsAddedOnceAndDuplicatesAreLeftOut() throws Exception {
        StructureTableModel table = extract("all.sdf", StructureFilterMode.NONE, null);
        assertEquals(Arrays.asList("benzoic acid", "ethanol", "ethyl benzoate", "toluene"), names(table));
        TestSupport.waitFor(() -> TopComponent.getRegistry().getOpened().stream().anyMatch(StructureListTopComponent.class::isInstance));
        TestSupport.Dialogs.reset();
        extract("all.sdf", StructureFilterMode.NONE, null);
        assertEquals(4, table.size());
        assertEquals(Arrays.asList("0 structures added, 4 duplicates and 0 unsupported structures left out."),
                TestSupport.Dialogs.messages());
    }

    @Test
    public void substructureFilterTakesOnlyMatchingStructures() throws Exception {
        StructureTableModel table = extract("acids.sdf", StructureFilterMode.SUBSTRUCTURE, "c1ccccc1C(=O)O");
        assertEquals(Arrays.asList("benzoic acid", "ethyl benzoate"), names(table));
    }

    @Test
    public void similarityFilterAddsItsScoreColumnOnce() throws Exception {
        extract("similar.sdf", StructureFilterMode.SIMILARITY, "OC(=O)c1ccccc1");
        StructureTableModel table = extract("similar.sdf", StructureFilterMode.SIMILARITY, "OC(=O)c1ccccc1");
        assertEquals(1, table.getColumns().stream().filter(c -> c.getName().equals("Similarity score")).count());
        assertEquals("Similarity score", table.getColumnName(2));
        assertEquals(1.0, table.getMolecule(0).getPropertyObject("Similarity score"));
        assertTrue(table.getMolecules().stream().allMatch(m -> (Double) m.getPropertyObject("Similarity score") >= 0.5));
    }

    /**
     * Runs the wizard as its Finish does: the panels store their settings, then it instantiates.
     */
    private static StructureTableModel extract(String listFile, StructureFilterMode mode, String query) throws Exception {
        StructureListDataObject list = find(dir, listFile);
        ExtractorWizardPanel1 options = new ExtractorWizardPanel1(mode);
        ExtractorWizardPanel2 filter = new ExtractorWizardPanel2(query == null ? null : MolImporter.importMol(query));
        ExtractorWizard wizard = new ExtractorWizard(Arrays.asList(options, filter), list, project.getDocumentFile());
        WizardDescriptor descriptor = new WizardDescriptor(wizard);
        wizard.initialize(descriptor);
        options.storeSettings(descriptor);
        filter.storeSettings(descriptor);
        wizard.instantiate();
        return list.getTableModel();
    }

    private static List<String> names(StructureTableModel table) {
        return table.getMolecules().stream().map(m -> m.getName()).toList();
    }
}

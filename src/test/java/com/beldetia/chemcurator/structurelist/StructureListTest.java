package com.beldetia.chemcurator.structurelist;

import beldetia.formats.MolImporter;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.cookie.CreateCopyOfCookie;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorStructureListRegistry;
import com.beldetia.chemcurator.structurelist.model.StructureListDataObject;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.ColumnType;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markushsuite.cookie.ExportCookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Structure lists of a project: their table, its file and the entries project.xml keeps for them.
 */
public class StructureListTest {

    private File dir;

    @Before
    public void setUp() throws IOException {
        TestSupport.useRecordingDialogs();
        dir = TestSupport.writeProject(Files.createTempDirectory("lists").toFile(), "p", "<p>x</p>");
        Files.writeString(new File(dir, "acids.sdf").toPath(), "OC(=O)c1ccccc1 benzoic acid\nCCO ethanol\n");
        TestSupport.open(dir);
    }

    @Test
    public void listShowsItsRowsAndSavesRowsAndColumnLayout() throws Exception {
        StructureListDataObject list = find(dir, "acids.sdf");
        StructureTableModel model = list.getTableModel();
        assertEquals(Arrays.asList("#", "Structure", "Name", "Formula", "Molecular weight", "Original name", "Source"),
                columnNames(model));
        TestSupport.waitFor(() -> list.getNodeDelegate().getHtmlDisplayName().contains("[2 structures]"));

        model.addColumn(new ColumnDescriptor("Yield", ColumnType.STRING), model.getColumnCount());
        model.removeRows(new int[]{0});
        TestSupport.waitFor(() -> read(dir, "acids.sdf").split("\\$\\$\\$\\$").length == 2 && read(dir, "acids.sdf").contains("ethanol"));
        TestSupport.waitFor(() -> list.getNodeDelegate().getHtmlDisplayName().contains("[1 structure]"));
        String projectXml = read(dir, CuratorProject.PROJECT_FILE);
        assertTrue(projectXml.contains("name=\"Yield\""));
        assertFalse(projectXml.contains("name=\"#\""));
        assertEquals(columnNames(model).subList(2, 8),
                CuratorStructureListRegistry.getColumns(list.getPrimaryFile()).stream().map(ColumnDescriptor::getName).toList());
    }

    @Test
    public void copyRenameAndDeleteKeepProjectXmlInStep() throws Exception {
        StructureListDataObject list = find(dir, "acids.sdf");
        list.getTableModel();
        CreateCopyOfCookie copy = list.getNodeDelegate().getLookup().lookup(CreateCopyOfCookie.class);
        copy.createCopyOf();
        copy.createCopyOf();
        assertEquals(Arrays.asList("acids.sdf", "acids - copy.sdf", "acids - copy (2).sdf"), registered(dir, "structureList"));
        assertTrue(new File(dir, "acids - copy (2).sdf").isFile());

        find(dir, "acids - copy.sdf").rename("bases");
        assertTrue(new File(dir, "bases.sdf").isFile());
        assertEquals(Arrays.asList("acids.sdf", "bases.sdf", "acids - copy (2).sdf"), registered(dir, "structureList"));

        find(dir, "bases.sdf").delete();
        assertFalse(new File(dir, "bases.sdf").exists());
        assertEquals(Arrays.asList("acids.sdf", "acids - copy (2).sdf"), registered(dir, "structureList"));
    }

    @Test
    public void unreadableListIsNotOverwrittenByEdits() throws Exception {
        Files.writeString(new File(dir, "broken.sdf").toPath(), "not a structure\n$$$$\n");
        StructureListDataObject broken = find(dir, "broken.sdf");
        broken.getTableModel().addMolecules(List.of(MolImporter.importMol("CCO")), false);
        // saves run one at a time: once a later save of another list is written, this one's would be too
        StructureListDataObject acids = find(dir, "acids.sdf");
        acids.getTableModel().removeRows(new int[]{0});
        TestSupport.waitFor(() -> !read(dir, "acids.sdf").contains("benzoic acid"));
        assertEquals("not a structure\n$$$$\n", read(dir, "broken.sdf"));
        assertEquals(acids.getTableModel().getContextKey(), broken.getTableModel().getContextKey());
    }

    @Test
    public void closedEditorNoLongerFollowsItsList() throws Exception {
        StructureListDataObject list = find(dir, "acids.sdf");
        StructureListUtils.openEditor(list);
        TestSupport.waitFor(() -> editor(list) != null);
        StructureListTopComponent<?> editor = editor(list);
        String title = editor.getDisplayName();
        SwingUtilities.invokeAndWait(editor::close);
        list.rename("renamed");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(title, editor.getDisplayName());
    }

    @Test
    public void newListFromTheTemplateIsEmptyAndOpensItsEditor() throws Exception {
        DataObject template = DataObject.find(FileUtil.getConfigFile("Templates/ChemCurator/StructureList.sdf"));
        StructureListDataObject list = (StructureListDataObject) template.createFromTemplate(
                DataFolder.findFolder(FileUtil.toFileObject(dir)), "fresh");
        assertEquals(0, list.getTableModel().size());
        assertTrue(registered(dir, "structureList").contains("fresh.sdf"));
        TestSupport.waitFor(() -> editor(list) != null);
    }

    @Test
    public void exportWritesTheListsRecords() throws Exception {
        StructureListDataObject list = find(dir, "acids.sdf");
        list.getTableModel();
        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.getPath());
        try (MockedStatic<WindowManager> windows = TestSupport.mainWindow(null)) {
            list.getNodeDelegate().getLookup().lookup(ExportCookie.class).export();
        } finally {
            System.setProperty("user.home", home);
        }
        String exported = read(dir, "structures.sdf");
        assertEquals(2, exported.split("\\$\\$\\$\\$\n").length);
        assertTrue(exported.contains("ethanol"));
    }

    /**
     * @return the open editor of the list, or null
     */
    public static StructureListTopComponent<?> editor(StructureListDataObject list) {
        return (StructureListTopComponent<?>) TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> tc instanceof StructureListTopComponent && ((StructureListTopComponent<?>) tc).getDataObject() == list)
                .findFirst().orElse(null);
    }

    public static <T extends DataObject> T find(File dir, String name) throws IOException {
        return (T) DataObject.find(FileUtil.toFileObject(new File(dir, name)));
    }

    public static String read(File dir, String name) throws IOException {
        return Files.readString(new File(dir, name).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * @return the files of the project.xml entries of that element, in order
     */
    public static List<String> registered(File dir, String element) throws IOException {
        List<String> files = new ArrayList<>();
        Matcher m = Pattern.compile("<" + element + " file=\"([^\"]*)\"").matcher(read(dir, CuratorProject.PROJECT_FILE));
        while (m.find()) {
            files.add(m.group(1));
        }
        return files;
    }

    private static List<String> columnNames(StructureTableModel model) {
        return model.getColumns().stream().map(ColumnDescriptor::getName).toList();
    }
}

/*
 * Represents a Markush structure file (.mrv) together with a companion examples file (.sdf, same
 * base name) that holds exemplified structures. The synchronized load registers the file and reads
 * the structure into a fragment model. It then builds an editor model with one example list,
 * filled from the examples file and creating that file if missing. getModel, getTableModel,
 * openEditor and the child factory all call load first. Structure changes are saved via
 * modelChanged, table changes via an auto-saver, and column-layout changes go to the Markush
 * registry. Delete, rename and copy act on both files and keep the registry in step.
 */
package com.beldetia.chemcurator.markush.model;

import beldetia.common.swing.io.output.ArrayStorageHandler;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.common.swing.io.output.StorageHandler;
import beldetia.marvin.io.formats.MoleculeImporter;
import beldetia.marvin.view.MDocStorage;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.chemcurator.cookie.CreateCopyOfCookie;
import com.beldetia.chemcurator.markush.view.CuratorMarkushTopComponent;
import com.beldetia.chemcurator.project.CuratorMarkushRegistry;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.service.CuratorLicenseService;
import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;
import com.beldetia.chemcurator.structurelist.model.StructureListNode;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.chemcurator.view.ExemplifiedStructuresPanel;
import com.beldetia.markush.editor.model.FragmentModelListener;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markush.editor.model.events.FragmentModelChangeEvent;
import com.beldetia.markush.editor.model.events.FragmentModelEvent;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelImporter;
import com.beldetia.markush.structurelist.model.StructureTableModelOptions;
import com.beldetia.markush.structurelist.model.StructureTableModelUtils;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.markushsuite.cookie.ExportCookie;
import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.model.TableModelHolder;
import com.beldetia.markushsuite.view.EditorTopComponent;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.commons.io.FileUtils;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * A file Object for Markush structures.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Markush_LOADER", mimeType = "text/mrv", extension = {"mrv"}, position = 103)
@DataObject.Registration(mimeType = "text/mrv", displayName = "#LBL_Markush_LOADER", iconBase = "com/beldetia/chemcurator/icons/markush.png", position = 103)
public final class CuratorMarkushDataObject
        extends MarkushDataObject
        implements TableModelHolder, FragmentModelListener {

    private static final Logger logger = Logger.getLogger(CuratorMarkushDataObject.class.getName());
    // Background processor for loading and copying, keeping that work off the Swing event thread.
    private static final RequestProcessor requestProcessor = new RequestProcessor(CuratorMarkushDataObject.class);
    // Name given to the single example list built by loadExemplifiedStructures.
    private static final String EXAMPLE_LIST_NAME = "Exemplified structures";

    // Null until load runs; isLoaded treats non-null as loaded.
    private MarkushEditorModel model;

    /**
     * Creates a new instance of CuratorMarkushDataObject
     * @param pf
     * @param loader
     * @throws DataObjectExistsException
     */
    public CuratorMarkushDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        logger.log(Level.FINE, "DataObject created: {0}", pf);

        // Open, copy and export are offered as cookies backed by private methods of this object.
        getCookieSet().add((OpenCookie) this::openEditor);
        getCookieSet().add((CreateCopyOfCookie) this::createCopyOf);
        getCookieSet().add((ExportCookie) this::exportMarkush);
    }

    /**
     * @return the model
     */
    public MarkushEditorModel getModel() {
        load();
        return model;
    }

    @Override
    public String getDisplayName() {
        // Shows the file's base name without extension.
        return getPrimaryFile().getName();
    }

    /**
     *
     * @return A display name with html prefix.
     */
    @Override
    public String getHtmlDisplayName() {
        return String.format("<html>%s</html>",getDisplayName());
    }

    @Override
    protected Node createNodeDelegate() {
        // The node has one child from ChildFactoryImpl, the example structure list. Passing false
        // creates the children synchronously.
        return new DataNode(this, Children.create(new ChildFactoryImpl(), false), getLookup());
    }

    private class ChildFactoryImpl extends ChildFactory<CuratorMarkushDataObject> {

        @Override
        protected boolean createKeys(List<CuratorMarkushDataObject> toPopulate) {
            // The single key is this object itself. Loading first creates a missing examples file,
            // which the structure-list node needs.
            load();
            toPopulate.add(CuratorMarkushDataObject.this);
            // Returning true marks the key list as complete.
            return true;
        }

        @Override
        protected Node createNodeForKey(CuratorMarkushDataObject obj) {
            // The child node presents the example list of this Markush.
            return StructureListNode.createNode(obj);
        }
    }

    @Override
    public void modelChanged(FragmentModelEvent event) {
        // Only change events save, and each one rewrites the .mrv file; other fragment events are
        // ignored.
        if (event instanceof FragmentModelChangeEvent) {
            saveMarkush();
        }
    }

    @Override
    public synchronized void handleDelete() throws IOException {
       FileObject fileObject = getPrimaryFile();
       // Both files are resolved before super.handleDelete removes the primary file.
       FileObject examplesFileObject = getExamplesFileObject();

        // The registry entry is dropped before the file itself is deleted.
        CuratorMarkushRegistry.unregisterMarkush(fileObject);

        super.handleDelete();

        // delete the corresponding examples file
        examplesFileObject.delete();

        // Close the editors that display this data object
        EditorTopComponent.closeRelatedEditors(this, MarkushTopComponent.class);
        // Closes both the Markush editors and the example list windows that show this object.
        EditorTopComponent.closeRelatedEditors(this, StructureListTopComponent.class);
    }

    @Override
    protected synchronized FileObject handleRename(String name) throws IOException {
        FileObject fileObject = getPrimaryFile();
        // Captured under the old name before anything is renamed.
        FileObject examplesFileObject = getExamplesFileObject();

        // The registry moves its entry to the new name before the file is renamed.
        CuratorMarkushRegistry.renameMarkush(fileObject, name);

        super.handleRename(name);

        FileLock lock = examplesFileObject.lock();
        try {
            // The examples file takes the same new base name with the sdf extension, so the pair
            // stays matched by name.
            examplesFileObject.rename(lock, name, "sdf");
        } finally {
            // The lock is released even if the rename throws.
            lock.releaseLock();
        }

        // Returns the primary file as it stands after the rename.
        return getPrimaryFile();
    }

    @Override
    public StructureTableModel getTableModel() {
        load();
        // Loads first so the model exists, then returns the table of its current example list.
        return model.getCurrentExampleList().get().getTableModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExemplifiedStructureList() {
        // This holder's table is always the exemplified-structure list.
        return true;
    }

    private void openEditor() {
        // Same hand-off as in the document data object: off the event thread to load, back onto it
        // to build the window.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(this::openEditor);
            return;
        }

        load();

        SwingUtilities.invokeLater(() -> {
            // An already open Markush editor for this object is reused.
            if (EditorTopComponent.activateRelatedEditor(this, MarkushTopComponent.class)) {
                return;
            }
            CuratorMarkushTopComponent editor = new CuratorMarkushTopComponent(this);
            // The editor's example list view is a panel built on this data object.
            editor.setExampleListView(new ExemplifiedStructuresPanel(this));

            CuratorTopComponentRegistry.registerTopComponent(this, editor);

            editor.open();
            editor.requestActive();
        });
    }

    /**
     * Opens the corresponding Markush file and the example list.
     */
    @Override
    public synchronized void load() {
        if (isLoaded()) {
            return;
        }

        // The file is registered before its column layout is read from the registry.
        CuratorMarkushRegistry.registerMarkush(getPrimaryFile());
        GuiFragmentModel fragModel = loadMarkush();
        // The example list options take their editability from the same fragment model, so the
        // table is editable exactly when the structure is.
        model = new MarkushEditorModel(
                fragModel,
                getOptionsForExemplifiedStructures(fragModel));

        // Runs after the model exists because it adds the example list to it.
        loadExemplifiedStructures();
    }

    private boolean isLoaded() {
        return model != null;
    }

    // read the Markush structure from the file
    private GuiFragmentModel loadMarkush() {
        Molecule markush = null;
        try {
            MoleculeImporter molImporter = new MoleculeImporter(
                    getPrimaryFile().getInputStream());
            try {
                markush = molImporter.read();
            } finally {
                // The importer is closed even when read throws.
                molImporter.close();
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // On a read error an empty molecule is used, so the editor still opens with a blank
            // structure.
            markush = new Molecule();
        }

        // Editing is allowed only when the license service reports Markush editing support.
        boolean editable = CuratorLicenseService.getInstance().isMarkushEditingSupported();
        GuiFragmentModel fragModel = new GuiFragmentModel(markush, editable);
        // This object hears every edit; modelChanged turns change events into saves.
        fragModel.addListener(this);
        fragModel.setContextKey(CuratorProject.getContextKey(this));
        return fragModel;
    }

    // reads the column layout for the example list
    private StructureTableModelOptions getOptionsForExemplifiedStructures(
            GuiFragmentModel fragModel) {
        // The column layout is stored per file in the registry.
        List<ColumnDescriptor> columns = CuratorMarkushRegistry
                .getExemplifiedStructureColumns(getPrimaryFile());
        StructureTableModelOptions options = new StructureTableModelOptions(columns);
        options.setEditable(fragModel.isEditable());
        return options;
    }

    /**
     * Reads the saved example list from the examples file of the current Markush.
     */
    private void loadExemplifiedStructures() {
        try {
            // createNewFile returns false when the file already exists, so existing examples are
            // kept; a new file starts empty.
            if (getExamplesFile().createNewFile()) {
                logger.log(Level.FINE, "New file created: {0}", getExamplesFile());
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        StructureTableModel tableModel =
                model.addExampleList(EXAMPLE_LIST_NAME).getTableModel();

        // Populate table model by input molecule list
        try {
            // A read error is logged and leaves the table empty, but it is still tagged and
            // auto-saved below.
            List<Molecule> molecules = MoleculeUtils.readMolecules(getExamplesFile());
            StructureTableModelImporter.createInitialImporter().importAll(
                    tableModel, molecules, false);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error opening structure list file: "
                    + getExamplesFile().getName() + ".", e);
        }

        tableModel.setContextKey(CuratorProject.getContextKey(this));

        // From here on, table changes are written to the .sdf file through saveExamples.
        StructureTableModelUtils.createAutoSaver(tableModel, this::saveExamples);
        tableModel.addTableModelListener(this::tableChanged);
    }

    private void tableChanged(TableModelEvent e) {
        // A first row of HEADER_ROW signals a column structure change. The new column list is
        // stored in the registry so load restores it next time.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            CuratorMarkushRegistry.setExemplifiedStructureColumns(
                    getPrimaryFile(), getTableModel().getColumns());
        }
    }

    /**
     * Saves the current markush structure into mrv format.
     */
    public void saveMarkush() {
        RgMolecule markush = getFragmentModel().getMarkush();
        // The single structure is wrapped in a one-element list for the project save path.
        CuratorProject.saveChanges(getPrimaryFile(), Arrays.asList(new Molecule[] {markush}));
    }

    private void saveExamples(List<Molecule> exportList) {
        CuratorProject.saveChanges(getExamplesFileObject(), exportList);
    }

    private File getExamplesFile() {
        // The path comes from the owning project and is keyed by the Markush base name.
        return CuratorProject.findProject(this).getExamplesFile(getPrimaryFile().getName());
    }
    /**
     * The same "<i>name</i>.sdf" file as {@code getExamplesFile()} but
     * as a {@code FileObject}
     */
    public FileObject getExamplesFileObject() {
        return FileUtil.toFileObject(getExamplesFile());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getTableModelFile() {
        return getExamplesFile();
    }

    private void exportMarkush() {
        // The export dialog is parented on the main window.
        exportToFile(WindowManager.getDefault().getMainWindow());
    }

    /**
     * Exports current structure to a file opened in Save Dialog.
     */
    public void exportToFile(Component dialogParent) {
        FileSaver fileSaver = new FileSaver(true, FileSaver.WriteBOM.OFF);
        String fmt = "mrv";
        fileSaver.setFormat(fmt);
        // The suggested target is in the user's home directory. For example, a data object named
        // abc proposes abc.mrv.
        File destination = new File(FileUtils.getUserDirectory(),
                                    getName() + "." + fmt);

        StorageHandler exportStorageHandler = getExportStorageHandler(getFragmentModel());

        try {
            fileSaver.saveStorage(exportStorageHandler, destination, dialogParent, null);
        }catch (MDocStorage.RecordUnavailableException | IOException e) {
            // Export failures are logged and not passed on to the caller.
            logger.log(Level.SEVERE, "Failed to export Markush structure.", e);
        }
    }

    private StorageHandler getExportStorageHandler(GuiFragmentModel fragModel) {
        RgMolecule markush = fragModel.getMarkush();

        // wrap the structure in a document before exporting it
        new MDocument(markush);

        // Handler over a one-element array holding the structure.
        return new ArrayStorageHandler(new Molecule[] {markush});
    }

    // Copies the .mrv and its .sdf to the first free pair of copy names. It then registers the
    // copy, gives it the same column layout and creates its data object.
    private void createCopyOf() {
        Runnable task = () -> {
            try {
                final FileObject markushFileObject = getPrimaryFile();
                String dir = markushFileObject.getParent().getPath();
                String baseName = markushFileObject.getName();
                File mrvFile = new File(dir, String.format(StructureListNode.COPY_FILENAME_TEMPLATE, baseName, "mrv"));
                File sdfFile = new File(dir, String.format(StructureListNode.COPY_FILENAME_TEMPLATE, baseName, "sdf"));

                // The counter starts at 2 and rises until neither name of a pair exists, so the
                // copy overwrites nothing. The name patterns come from StructureListNode's
                // templates.
                for (int counter = 2; mrvFile.exists() || sdfFile.exists(); counter++) {
                    mrvFile = new File(dir, String.format(StructureListNode.NUMBERED_COPY_FILENAME_TEMPLATE, baseName, counter, "mrv"));
                    sdfFile = new File(dir, String.format(StructureListNode.NUMBERED_COPY_FILENAME_TEMPLATE, baseName, counter, "sdf"));
                }

                // file copy
                FileUtils.copyFile(FileUtil.toFile(markushFileObject), mrvFile);
                // The source examples file is taken from the same directory under the Markush base
                // name.
                FileUtils.copyFile(new File(dir, markushFileObject.getName() + "." + "sdf"), sdfFile);

                FileObject newMrvObject = FileUtil.toFileObject(mrvFile);

                // register the copy
                CuratorMarkushRegistry.registerMarkush(newMrvObject);

                // copy curator properties
                List<ColumnDescriptor> exemplifiedStructureColumns =
                        CuratorMarkushRegistry.getExemplifiedStructureColumns(markushFileObject);
                CuratorMarkushRegistry.setExemplifiedStructureColumns(
                        newMrvObject, exemplifiedStructureColumns);

                // Creates a data object for the new .mrv file.
                CuratorProject.createDataObjectFromFile(mrvFile);
            } catch (IOException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        };

        // File copying runs on the background processor when called from the event thread, and
        // inline otherwise.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(task);
        } else {
            task.run();
        }
    }
}

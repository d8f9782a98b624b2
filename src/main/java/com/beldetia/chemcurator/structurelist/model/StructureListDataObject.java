/*
 * Represents an .sdf file as a structure list whose molecules are loaded on demand into an
 * editable table model. load registers the file with the structure list registry, builds the model
 * from the registered columns, imports the file's molecules, tags the model with the project
 * context key, and attaches an auto-saver and a column listener. getTableModel calls load first,
 * so callers receive a model without loading it themselves. Delete and rename keep the registry in
 * step with the file, and non-template files get a StructureListNode.
 */
package com.beldetia.chemcurator.structurelist.model;

import beldetia.struc.Molecule;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorStructureListRegistry;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelImporter;
import com.beldetia.markush.structurelist.model.StructureTableModelOptions;
import com.beldetia.markush.structurelist.model.StructureTableModelUtils;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.markushsuite.model.TableModelHolder;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Molecule_LOADER", mimeType = "text/sdf", extension = {"sdf"}, position = 102)
@DataObject.Registration(mimeType = "text/sdf", displayName = "#LBL_Molecule_LOADER", iconBase = "com/beldetia/markushsuite/icons/compounds.png", position = 102)
public final class StructureListDataObject extends MultiDataObject implements TableModelHolder {

    private static final Logger logger =
            Logger.getLogger(StructureListDataObject.class.getName());

    /**
     * Primary structure table model,
     * available when this data object is loaded,
     * otherwise null.
     */
    private StructureTableModel tableModel;

    public StructureListDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        logger.log(Level.FINE, "DataObject created: {0}", pf);
    }

    @Override
    protected Node createNodeDelegate() {
        // Templates keep the platform's default node; real files get a StructureListNode, whose
        // constructor also starts loading the model in the background.
        if (isTemplate()) {
            return super.createNodeDelegate();
        } else {
            return StructureListNode.createNode(this);
        }
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    @Override
    public synchronized void handleDelete() throws IOException {
        FileObject primaryFile = getPrimaryFile();
        CuratorStructureListRegistry.unregisterStructureList(primaryFile);
        super.handleDelete();
        EditorTopComponent.closeRelatedEditors(this, StructureListTopComponent.class);
    }

    @Override
    protected synchronized FileObject handleRename(String name) throws IOException {
        FileObject primaryFile = getPrimaryFile();
        CuratorStructureListRegistry.renameStructureList(primaryFile, name);
        super.handleRename(name);
        return getPrimaryFile();
    }

    @Override
    public StructureTableModel getTableModel() {
        load();
        return tableModel;
    }

    @Override
    public synchronized void load() {
        if (isLoaded()) {
            return;
        }

        CuratorStructureListRegistry.registerStructureList(getPrimaryFile());

        List<ColumnDescriptor> columns = CuratorStructureListRegistry.getColumns(getPrimaryFile());
        StructureTableModelOptions options = new StructureTableModelOptions(columns);
        // Edits are allowed; once the file was read, they reach saveChanges through the
        // auto-saver.
        options.setEditable(true);
        // The model is assigned before the import. A read failure therefore still leaves a loaded,
        // empty model without the auto-saver, so edits cannot overwrite the file, and later calls
        // do not retry.
        tableModel = new StructureTableModel(options);

        //opening file, and filling tableModel with data
        boolean fileRead = false;
        // fileRead turns true only if both reading and importing finish without an IOException.
        try {
            List<Molecule> molecules = MoleculeUtils.readMolecules(FileUtil.toFile(getPrimaryFile()));
            StructureTableModelImporter.createInitialImporter().importAll(tableModel, molecules, false);
            fileRead = true;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error opening structure list file: " + getPrimaryFile().getNameExt() + ".", e);
        }

        // The context key is set even after a failed read, so an empty model still belongs to its
        // project.
        tableModel.setContextKey(CuratorProject.getContextKey(this));

        //add consequent operations
        if (fileRead) {
            StructureTableModelUtils.createAutoSaver(tableModel, this::saveChanges);
        }
        // Added last, so the import above triggers no column saving.
        tableModel.addTableModelListener(this::tableChanged);
    }

    // Only structure changes are persisted: when the event's first row is HEADER_ROW, the current
    // columns minus the "#" and "Structure" columns are stored in the registry, which load reads
    // back the next time.
    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            List<ColumnDescriptor> cols = tableModel.getColumns().stream()
                    .filter(c -> !isSpecialCol(c))
                    .collect(Collectors.toList());
            CuratorStructureListRegistry.setColumns(getPrimaryFile(), cols);
        }
    }

    public static boolean isSpecialCol(ColumnDescriptor colDescriptor) {
        // Matching is by exact, case-sensitive name.
        return "#".equals(colDescriptor.getName())
                || "Structure".equals(colDescriptor.getName());
    }

    // Target of the auto-saver; the project writes the exported molecules to this list's file.
    private void saveChanges(List<Molecule> exportList) {
        CuratorProject.saveChanges(getPrimaryFile(), exportList);
    }

    // A non-null model counts as loaded whether or not the file could be read.
    private boolean isLoaded() {
        return tableModel != null;
    }

    @Override
    public File getTableModelFile() {
        return FileUtil.toFile(getPrimaryFile());
    }

    @Override
    public boolean isExemplifiedStructureList() {
        return false;
    }

    @Override
    protected DataObject handleCreateFromTemplate(DataFolder df, String name) throws IOException {
        // The editor is opened later on the event thread through the new node's open cookie, so
        // this method returns the new object first.
        DataObject dataObj = super.handleCreateFromTemplate(df, name);
        SwingUtilities.invokeLater(() ->
                dataObj.getNodeDelegate().getLookup().lookup(OpenCookie.class).open()
        );
        return dataObj;
    }

}

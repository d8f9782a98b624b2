/*
 * Shows a structure list data object as a leaf node whose label includes the number of structures
 * it holds. The node's lookup offers the data object, its file, and cookies for opening, copying
 * and exporting. Its actions come from one of two layer folders, chosen by whether the list is the
 * exemplified one. The constructor starts a background load, after which row changes and renames
 * refresh the HTML label. Copying writes a new, uniquely named .sdf file in the project directory
 * and copies the registered columns to it.
 */
package com.beldetia.chemcurator.structurelist.model;

import com.beldetia.chemcurator.cookie.CreateCopyOfCookie;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorStructureListRegistry;
import com.beldetia.markush.structurelist.model.StructureTableModelUtils;
import com.beldetia.markushsuite.cookie.ExportCookie;
import com.beldetia.markushsuite.model.TableModelHolder;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.WindowManager;

public class StructureListNode<D extends DataObject & TableModelHolder> extends AbstractNode {

    /**
     * Shared by every node for loading and copying, running up to ten tasks at once.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor(StructureListNode.class.getName(), 10);
    private static final Logger logger = Logger.getLogger(StructureListNode.class.getName());
    /**
     * Name first, count tag second; for example "Ligands" and "3 structures" show "[3 structures]"
     * in grey after the name.
     */
    private static final String HTML_DISPLAY_NAME_PATTERN = "<html>%s <font color=#a0a0a0>[%s]</font></html>";

    private static final Image ICON = ImageUtilities.loadImage("com/beldetia/markushsuite/icons/compounds.png");

    /**
     * Exemplified lists show this fixed name instead of the file name; the bracketed form below
     * adds the file name.
     */
    private static final String EXAMPLES_DISPLAY_NAME_SHORT = "Exemplified structures";
    private static final String EXAMPLES_DISPLAY_NAME = "Exemplified structures [%s]";
    /**
     * Copies are named "X - copy.sdf", then "X - copy (2).sdf", "X - copy (3).sdf" and so on.
     */
    public static final String COPY_FILENAME_TEMPLATE = "%s - copy.%s";
    public static final String NUMBERED_COPY_FILENAME_TEMPLATE = "%s - copy (%d).%s";

    private final D dataObject;
    private final Action[] actions;
    /**
     * Null until the first count update, and until then getHtmlDisplayName falls back to the plain
     * name.
     */
    private String htmlDisplayName;

    public static <D extends DataObject & TableModelHolder> StructureListNode<D> createNode(D dataObject) {
        // The content backs the lookup handed to super, so the constructor can fill it afterwards.
        InstanceContent content = new InstanceContent();
        return new StructureListNode<>(dataObject, content, new AbstractLookup(content));
    }

    private StructureListNode(D dataObject, InstanceContent content, Lookup lookup) {
        super(Children.LEAF, lookup);
        this.dataObject = dataObject;
        dataObject.addPropertyChangeListener(this::propertyChanged);
        content.add(dataObject);
        content.add(FileUtil.toFileObject(dataObject.getTableModelFile()));
        content.add((TableModelHolder.Cookie) ()-> dataObject);
        content.add((OpenCookie) () -> StructureListUtils.openEditor(dataObject));
        content.add((CreateCopyOfCookie) this::createCopyOf);
        content.add((ExportCookie) this::export);
        // getPreferredAction takes the first entry, so the chosen folder must hold at least one
        // action.
        if (dataObject.isExemplifiedStructureList()) {
            actions = Utilities.actionsForPath("Loaders/text/sdf/RestrictedActions").toArray(new Action[0]);
        } else {
            actions = Utilities.actionsForPath("Loaders/text/sdf/Actions").toArray(new Action[0]);
        }
        // The row listener is added only after load has built the model, and the first label
        // update goes to the event thread because it fires a display name change.
        requestProcessor.execute(() -> {
            dataObject.load();
            dataObject.getTableModel().addTableModelListener(e -> updateDisplayName());
            SwingUtilities.invokeLater(this::updateDisplayName);
        });
    }

    private void propertyChanged(PropertyChangeEvent e) {
        if ("name".equals(e.getPropertyName())) {
            updateDisplayName();
        }
    }

    @Override
    public void destroy() throws IOException {
        dataObject.delete();
        super.destroy();
    }

    @Override
    public Image getIcon(int type) {
        return ICON;
    }

    @Override
    public void setName(String s) {
        // The node name changes only if the file rename succeeds; a failed rename is logged and
        // leaves the old name.
        try {
            dataObject.rename(s);
            super.setName(s);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public boolean canRename() {
        return true;
    }

    @Override
    public boolean canDestroy() {
        return true;
    }

    @Override
    public Action getPreferredAction() {
        return actions[0];
    }

    @Override
    public Action[] getActions(boolean context) {
        return actions;
    }

    /**
     * Used to name copies; an exemplified list of file "Doc" gives "Exemplified structures [Doc]",
     * a plain list its file name.
     */
    public static <D extends DataObject & TableModelHolder> String getFullDisplayName(D dataObject) {
        return dataObject.isExemplifiedStructureList() ? String.format(EXAMPLES_DISPLAY_NAME, dataObject.getName())
                : dataObject.getName();
    }

    @Override
    public String getName() {
        return dataObject.isExemplifiedStructureList() ? EXAMPLES_DISPLAY_NAME_SHORT
                : dataObject.getName();
    }

    @Override
    public void setDisplayName(String s) {
        updateDisplayName();
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    public String getHtmlDisplayName() {
        return htmlDisplayName != null ? htmlDisplayName : getName();
    }

    /**
     * A count of 0 gives "empty", 1 gives "1 structure" and 5 gives "5 structures". For a
     * StructureListDataObject, getTableModel loads the model first on the calling thread if
     * needed.
     */
    private void updateDisplayName() {
        if (dataObject != null && dataObject.getTableModel() != null) {
            int count = dataObject.getTableModel().size();
            String tag = count == 0 ? "empty"
                    : (count == 1 ? "1 structure"
                            : count + " structures");

            this.htmlDisplayName = String.format(HTML_DISPLAY_NAME_PATTERN, getName(), tag);
            fireDisplayNameChange(null, getName());
        }
    }
    
    /**
     * Tries numbers from 2 upwards until no file of that name exists; with "L - copy.sdf" and "L -
     * copy (2).sdf" present, the copy is "L - copy (3).sdf". The file is copied as-is, registered,
     * given the source's columns, and the project is persisted before a data object is created for
     * it.
     */
    private void createCopyOf() {
        Runnable r = () -> {
            try {
                FileObject fileObject = FileUtil.toFileObject(dataObject.getTableModelFile());
                File projectRoot = FileUtil.toFile(CuratorProject.findProject(fileObject).getProjectDirectory());
                String baseName = getFullDisplayName(dataObject);
                File sdfFile = new File(projectRoot, String.format(COPY_FILENAME_TEMPLATE, baseName, "sdf"));
                int counter = 2;
                while(sdfFile.exists()) {
                    sdfFile = new File(projectRoot, String.format(NUMBERED_COPY_FILENAME_TEMPLATE, baseName, counter, "sdf"));
                    counter++;
                }
                CuratorProject project = CuratorProject.findProject(dataObject.getPrimaryFile());
                FileUtils.copyFile(FileUtil.toFile(fileObject), sdfFile);
                FileObject sdfFileObject = FileUtil.toFileObject(sdfFile);
                CuratorStructureListRegistry.registerStructureList(sdfFileObject);
                CuratorStructureListRegistry.setColumns(sdfFileObject,
                        CuratorStructureListRegistry.getColumns(fileObject));
                project.persist();
                CuratorProject.createDataObjectFromFile(sdfFile);
            } catch (IOException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);   
            }
        };

        // File work leaves the event thread for the shared processor; on any other thread it runs
        // directly and the caller waits for it.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(r);
        } else {
            r.run();
        }
    }

    private void export() {
        // Exports the current model, with the main window as the parent.
        StructureTableModelUtils.exportToFile(dataObject.getTableModel(), WindowManager.getDefault().getMainWindow());
    }

}

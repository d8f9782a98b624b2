/*
 * Shows a structure table in an editor window bound to a data object that also holds the table
 * model. The constructor replaces the window's FileObject lookup content with the table model file
 * and installs a border layout. It places a table view panel built on the data object's model in
 * the center, and an undo wrapper over the same model serves undo and redo. A listener on the data
 * object refreshes the title when its files change and is removed on close. Activating the window
 * connects all connected windows to this table, and closing it while it is active resets them.
 */
package com.beldetia.chemcurator.structurelist.view;

import com.beldetia.chemcurator.structurelist.model.StructureListNode;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.view.StructureTableViewPanel;
import com.beldetia.markushsuite.document.view.DocumentViewer;
import com.beldetia.markushsuite.model.StructureTableUndoManagerWrapper;
import com.beldetia.markushsuite.model.TableModelHolder;
import com.beldetia.markushsuite.view.ConnectedTopComponent;
import com.beldetia.markushsuite.view.DocumentViewerRegisterSupport;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.openide.awt.UndoRedo;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

/**
 * Top component which represents a structure list in table view panel.
 */
@TopComponent.Description(
        preferredID = "StructureListTopComponent",
        iconBase = "com/beldetia/markushsuite/icons/compounds.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation(value = "editor")
public final class StructureListTopComponent<T extends DataObject & TableModelHolder> extends EditorTopComponent implements DocumentViewerRegisterSupport {

    private final StructureTableViewPanel tableViewPanel;
    private final UndoRedo undoManager;
    // Refreshes the title whenever the data object's file set changes, for example after a rename
    // or move. Removed when the window closes.
    private final PropertyChangeListener displayNameUpdater = evt -> {
        if (evt.getPropertyName().equals(DataObject.PROP_FILES)) {
            updateDisplayName();
        }
    };

    public StructureListTopComponent(T dataObject) {
        super(dataObject);
        // This must follow super(dataObject) because replaceContent reads the data object back
        // through getDataObject(); initComponents must precede the add below, because it installs
        // the BorderLayout that the CENTER constraint relies on.
        replaceContent();
        initComponents();
        setName(Bundle.CTL_StructureListTopComponent());
        
        tableViewPanel = new StructureTableViewPanel(dataObject.getTableModel());
        add(tableViewPanel, BorderLayout.CENTER);
        dataObject.addPropertyChangeListener(displayNameUpdater);
        // Dialogs opened from the table view are parented to this window.
        tableViewPanel.getTableView().setDialogParent(this);
        undoManager = new StructureTableUndoManagerWrapper(dataObject.getTableModel());
    }
    
    /**
     * Removes any FileObject from the window's lookup content and adds the table model file's
     * FileObject, so a lookup for a FileObject yields the table file.
     */
    private void replaceContent() {
        removeContent(FileObject.class);
        addContent(FileUtil.toFileObject(getDataObject().getTableModelFile()));
    }

    /**
     * Updates the display name.
     */
    public void updateDisplayName() {
        // Swing state must change on the event thread, so a call from another thread, such as a
        // file change fired elsewhere, re-posts this method with invokeLater and returns; on the
        // event thread the title is set only when a data object is present.
        if (SwingUtilities.isEventDispatchThread()) {
            if (getDataObject() != null) {
                setDisplayName(StructureListNode.getFullDisplayName(getDataObject()));
            }
        } else {
            SwingUtilities.invokeLater(this::updateDisplayName);
        }
    }
    
    private void initComponents() {
        setLayout(new BorderLayout());
    }
    
    /** @return the table view of the structure list. */
    public StructureTableViewPanel getTableViewPanel() {
        return tableViewPanel;
    }

    @Override
    public String getContextKey() {
        // The context key comes from the table model, so windows sharing a model report the same
        // key.
        return getDataObject().getTableModel().getContextKey();
    }
    
    @Override
    public void registerViewer(DocumentViewer documentViewer) {
        documentViewer.register(getDataObject().getTableModel());
    }

    @Override
    public void unregisterViewer(DocumentViewer documentViewer) {
        documentViewer.unregister(getDataObject().getTableModel());
    }

    @Override
    public T getDataObject() {
        // The constructor only accepts a T and passes it to super, which is what this casts back
        // to.
        return (T) super.getDataObject();
    }
    
    @Override
    protected void componentActivated() {
        super.componentActivated();
        // Focus goes to the table first; the model is then taken from the table view so that every
        // connected window follows the table that is now shown.
        tableViewPanel.requestFocus();
        
        StructureTableModel tableModel = tableViewPanel.getTableView().getTableModel();
        ConnectedTopComponent.connectAllToStructureTable(this, tableModel);
    }

    public void componentClosed() {
        // Removing the listener stops the data object from updating this closed window's title.
        // Connected windows are reset only when this was the activated window, so closing a
        // background tab leaves them bound to the active one.
        getDataObject().removePropertyChangeListener(displayNameUpdater);
        if (equals(TopComponent.getRegistry().getActivated())) {
            ConnectedTopComponent.resetAll();
        }
    }
    
    @Override
    public UndoRedo getUndoRedo() {
        // Undo and redo act on the wrapper created in the constructor over the data object's table
        // model.
        return undoManager;
    }
}

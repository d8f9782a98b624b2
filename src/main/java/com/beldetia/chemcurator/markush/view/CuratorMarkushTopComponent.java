/*
 * Editor window for a project's Markush structure: it hands the data object and its model to
 * MarkushTopComponent, takes its title from the data object, and can put an exemplified-structures
 * panel below the editor. Document viewers register against the data object's table model, which
 * also supplies the context key, so viewer registration and context follow that table model rather
 * than the Markush model. The window is never persisted between sessions and keeps its place in
 * the editor mode.
 */
package com.beldetia.chemcurator.markush.view;

import com.beldetia.chemcurator.markush.model.CuratorMarkushDataObject;
import com.beldetia.chemcurator.view.ExemplifiedStructuresPanel;
import com.beldetia.markushsuite.document.view.DocumentViewer;
import com.beldetia.markushsuite.view.DocumentViewerRegisterSupport;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

/**
 * Editor window of a Markush structure of a project, with its exemplified structures below the
 * editor.
 */
@TopComponent.Description(
        preferredID = "CuratorMarkushTopComponent",
        iconBase = "com/beldetia/chemcurator/icons/markush.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation("editor")
public final class CuratorMarkushTopComponent extends MarkushTopComponent implements DocumentViewerRegisterSupport {

    public CuratorMarkushTopComponent(CuratorMarkushDataObject dataObject) {
        super(dataObject, dataObject.getModel());
        setDisplayName(dataObject.getDisplayName());
    }

    public void setExampleListView(ExemplifiedStructuresPanel exampleListView) {
        setBottomComponent(exampleListView);
    }

    @Override
    public CuratorMarkushDataObject getDataObject() {
        return (CuratorMarkushDataObject) super.getDataObject();
    }

    @Override
    public String getContextKey() {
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
}

/*
 * Represents an HTML file as a data object whose document model is loaded lazily, once, and shown
 * in a document viewer window. Opening goes through the open cookie. A call on the Swing event
 * thread is moved to a background request processor, the model is loaded there, and window
 * creation is handed back to the event thread. getDocumentModel and openViewer both go through the
 * synchronized load, so all callers share one model. The viewer's saver writes edited content back
 * through the project as UTF-8, and the explorer node offers only the open action.
 */
package com.beldetia.chemcurator.document.model;

import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;
import com.beldetia.markushsuite.document.model.CuratorDocumentOpener;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.document.view.DocumentSaver;
import com.beldetia.markushsuite.monitoring.NetBeansProgressMonitor;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.openide.actions.OpenAction;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.ProxyLookup;

/**
 * Files with the html extension resolve to text/html and are handled by this class; both
 * registrations read their label from the LBL_DocumentDataObject_LOADER bundle key.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_DocumentDataObject_LOADER", mimeType = "text/html", extension = {"html"}, position = 100)
@DataObject.Registration(mimeType = "text/html", displayName = "#LBL_DocumentDataObject_LOADER", iconBase = "com/beldetia/chemcurator/icons/document.png", position = 100)
public class DocumentDataObject extends MultiDataObject {

    private static final Logger logger = Logger.getLogger(DocumentDataObject.class.getName());
    // Background processor that keeps document parsing off the Swing event thread.
    private static final RequestProcessor requestProcessor = new RequestProcessor(DocumentDataObject.class);

    // Null until load succeeds; isLoaded treats non-null as loaded.
    private DocumentModel documentModel;

    /**
     * Creates a new instance of DocumentDataObject
     * @param pf
     * @param loader
     * @throws DataObjectExistsException
     */
    public DocumentDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        // The method reference becomes the open cookie, so the platform's Open action ends up in
        // openViewer.
        getCookieSet().add((OpenCookie) this::openViewer);
    }

    @Override
    protected int associateLookup() {
        // Lookup mode 1 makes the data object's lookup follow its cookie set, so the open cookie
        // added in the constructor is found there.
        return 1;
    }

    /**
     * @return the documentModel
     */
    public DocumentModel getDocumentModel() {
        // Loads on first use; still returns null if the file could not be read.
        load();
        return documentModel;
    }

    public File getDocumentFile() {
        return FileUtil.toFile(getPrimaryFile());
    }

    // Synchronized so concurrent callers parse the file only once. On IOException the model stays
    // null, so the next caller tries again.
    private synchronized void load() {
        if (isLoaded()) {
            return;
        }
        try {
            documentModel = CuratorDocumentOpener.openDocument(
                    getDocumentFile(),
                    new NetBeansProgressMonitor());
            // Ties the model to the owning project through its context key.
            documentModel.setContextKey(CuratorProject.getContextKey(this));
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "File not found", ex);
        }
    }

    private boolean isLoaded() {
        return documentModel != null;
    }

    @Override
    public boolean isDeleteAllowed() {
        // Files of this type are never deletable through this data object.
        return false;
    }

    private void openViewer() {
        // On the event thread the same method is re-run on the background processor; that second
        // run is off the event thread and skips this branch, so file parsing never blocks the UI.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(this::openViewer);
            return;
        }
        load();
        // A document that could not be read gets no viewer; the failure is logged by load().
        if (!isLoaded()) {
            return;
        }
        // Swing windows are created and shown on the event thread.
        SwingUtilities.invokeLater(() -> {
            // An already open viewer for this object is brought forward instead of opening a
            // second one.
            if (EditorTopComponent.activateRelatedEditor(this, DocumentViewerTopComponent.class)) {
                return;
            }
            DocumentViewerTopComponent viewer = new DocumentViewerTopComponent(this);
            viewer.setDisplayName(getPrimaryFile().getName());
            // Writes the viewer's edited content as UTF-8 into the given file through the
            // project's save path.
            DocumentSaver docSaver = (file, content) -> {
                CuratorProject.saveChanges(
                    FileUtil.toFileObject(file), out -> IOUtils.write(content, out, "UTF-8"));
            };
            viewer.getDocumentViewer().setDocumentSaver(docSaver);
            // Records the viewer against this data object before it is opened.
            CuratorTopComponentRegistry.registerTopComponent(this, viewer);
            viewer.open();
            viewer.requestActive();
        });
    }

    @Override
    protected Node createNodeDelegate() {
        // Templates keep the default node; real files get the custom node below.
        return isTemplate() ? super.createNodeDelegate() : new NodeImpl(this);
    }

    // Leaf node with a fixed icon and label. Its lookup proxies the data object's lookup, so
    // OpenAction finds the open cookie through it.
    private static class NodeImpl extends AbstractNode {

        private static final Image ICON =
                ImageUtilities.loadImage("com/beldetia/chemcurator/icons/document.png");

        private final Action[] actions = new Action[] {
            SystemAction.get(OpenAction.class)
        };

        NodeImpl(DataObject dataObject) {
            super(Children.LEAF, new ProxyLookup(dataObject.getLookup()));
        }

        @Override
        public Image getIcon(int type) {
            return ICON;
        }

        @Override
        public Action getPreferredAction() {
            // Double-click runs the open action, the only entry in actions.
            return actions[0];
        }

        @Override
        public Action[] getActions(boolean context) {
            return actions;
        }
        @Override
        public String getDisplayName() {
            // Every document node shows this same label, whatever the file is named.
            return "Document";
        }
    }
}

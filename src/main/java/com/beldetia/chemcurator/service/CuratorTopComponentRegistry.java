/*
 * Links each document viewer window with the other open windows that share its context key.
 * Registration works from either side. Opening a viewer attaches it to every open supporting
 * window with that key. Opening a supporting window attaches the viewer with that key, if one is
 * open. Because of this, the order in which they open does not matter. Unregistration mirrors
 * this, and closing a project closes every window with its key. No state is kept here: each lookup
 * scans the window registry's set of currently opened windows.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.view.DocumentViewerRegisterSupport;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

public class CuratorTopComponentRegistry {

    private static final Logger logger = Logger.getLogger(CuratorTopComponentRegistry.class.getName());

    public static void registerTopComponent(DataObject dataObject, TopComponent topComponent) {
        registerTopComponent(dataObject.getPrimaryFile(), topComponent);
    }

    public static void registerTopComponent(FileObject fo, TopComponent topComponent) {
        // The viewer branch is tested first, so a window that is both a viewer and a supporting
        // window is handled only as a viewer.
        if (topComponent instanceof DocumentViewerTopComponent) {
            DocumentViewerTopComponent tc = (DocumentViewerTopComponent) topComponent;
            String contextKey = tc.getContextKey();
            // The matching set may be empty, in which case nothing is registered beyond the log
            // line.
            getDocumentViewerSupports(contextKey).forEach(vs -> vs.registerViewer(tc.getDocumentViewer()));
            logger.log(Level.FINE, "DocumentViewer is registered.");
        } else if (topComponent instanceof DocumentViewerRegisterSupport) {
            DocumentViewerRegisterSupport tc = (DocumentViewerRegisterSupport) topComponent;
            DocumentViewerTopComponent documentViewerTC = getDocumentViewerTopComponent(tc.getContextKey());
            if (documentViewerTC != null) {
                tc.registerViewer(documentViewerTC.getDocumentViewer());
            }
            logger.log(Level.FINE, "TopComponent with DocumentViewerSupport is registered.");
        }
        // Runs for every window passed in, whichever branch was taken, and casts it to
        // EditorTopComponent for the tab color registry.
        TabColorRegistry.getInstance().register((EditorTopComponent) topComponent);
    }

    /**
     * Reverses the viewer links only, by the same two branches as registration. The tab color
     * registry is not called here.
     */
    public static void unregisterTopComponent(TopComponent topComponent) {
        if (topComponent instanceof DocumentViewerTopComponent) {
            DocumentViewerTopComponent tc = (DocumentViewerTopComponent) topComponent;
            String contextKey = tc.getContextKey();
            getDocumentViewerSupports(contextKey).forEach(vs -> vs.unregisterViewer(tc.getDocumentViewer()));
            logger.log(Level.FINE, "DocumentViewer is unregistered.");
        } else if (topComponent instanceof DocumentViewerRegisterSupport) {
            DocumentViewerRegisterSupport tc = (DocumentViewerRegisterSupport) topComponent;
            String contextKey = tc.getContextKey();
            DocumentViewerTopComponent documentViewerTC = getDocumentViewerTopComponent(contextKey);
            if (documentViewerTC != null) {
                tc.unregisterViewer(documentViewerTC.getDocumentViewer());
            }
            logger.log(Level.FINE, "TopComponent with DocumentViewerSupport is unregistered.");
        }
    }

    /**
     * Closes the viewer first. The supporting windows are then collected from the registry as it
     * stands after that close, and each one is closed.
     */
    public static void closeRelatedTopComponents(CuratorProject project) {
        String contextKey = project.getContextKey();
        DocumentViewerTopComponent viewer = getDocumentViewerTopComponent(contextKey);
        if (viewer != null) {
            viewer.close();
        }
        getDocumentViewerSupports(contextKey).forEach(tc -> ((TopComponent) tc).close());
    }

    /**
     * Collects the opened supporting windows whose key equals contextKey into a set, which is
     * empty when none match. contextKey is the receiver of equals, so it must not be null.
     */
    private static Collection<DocumentViewerRegisterSupport> getDocumentViewerSupports(String contextKey) {
        return TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> tc instanceof DocumentViewerRegisterSupport)
                .map(DocumentViewerRegisterSupport.class::cast)
                .filter(tc -> contextKey.equals(tc.getContextKey()))
                .collect(Collectors.toSet());
    }

    /**
     * Returns the first opened viewer with the given key, or null if there is none. If several
     * viewers share a key, the one returned depends on the iteration order of the registry's set.
     */
    private static DocumentViewerTopComponent getDocumentViewerTopComponent(String contextKey) {
        Set<TopComponent> openedTopComponents = TopComponent.getRegistry().getOpened();
        for (TopComponent topComponent : openedTopComponents) {
            if (topComponent instanceof DocumentViewerTopComponent) {
                DocumentViewerTopComponent tc = (DocumentViewerTopComponent) topComponent;
                if (contextKey.equals(tc.getContextKey())) {
                    return tc;
                }
            }
        }
        return null;
    }

    /**
     * Derives the key from the data object through CuratorProject, then reuses the key-based
     * lookup.
     */
    public static DocumentViewerTopComponent getDocumentViewerTopComponent(DataObject dataObject) {
        String contextKey = CuratorProject.getContextKey(dataObject);
        return getDocumentViewerTopComponent(contextKey);
    }

}

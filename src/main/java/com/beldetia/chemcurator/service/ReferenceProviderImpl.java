/*
 * Links molecules to structures of a curator project's document and switches that document's
 * viewer into annotation mode. At module start, run installs a new instance as the
 * ReferenceProviderService instance. Each public method resolves a context key to a project by
 * scanning the opened editor windows, then builds the project's document data object from its
 * document file. startLinking opens the document on a background processor and then enters
 * annotation mode on the Swing event thread. linkMolecules asks for confirmation, then copies
 * references from matching document structures onto the given molecules.
 */
package com.beldetia.chemcurator.service;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.chemcurator.document.model.DocumentDataObject;
import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.document.ReferenceProvider;
import com.beldetia.markush.document.ReferenceProviderService;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.beldetia.markushsuite.view.EditorTopComponent;
import com.beldetia.search.DuplicateChecker;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.cookies.OpenCookie;
import org.openide.loaders.DataObject;
import org.openide.modules.OnStart;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;

@OnStart
public final class ReferenceProviderImpl implements ReferenceProvider, Runnable {

    /**
     * Background queue for opening documents, so the caller of startLinking does not wait for the
     * open.
     */
    private static final RequestProcessor requestProcessor =
            new RequestProcessor(ReferenceProviderImpl.class);

    /**
     * Runs at module start through the OnStart registration; the service receives a new instance,
     * not the one the platform runs.
     */
    @Override
    public void run() {
        ReferenceProviderService.setInstance(new ReferenceProviderImpl());
    }

    @Override
    public boolean isDocumentLoaded(String context) {
        CuratorProject project = findProject(context);
        if (project == null) {
            return false;
        }
        DocumentDataObject dataObject =
                CuratorProject.createDataObjectFromFile(project.getDocumentFile());
        DocumentViewerTopComponent tc = CuratorTopComponentRegistry.getDocumentViewerTopComponent(dataObject);
        return tc != null && tc.getDocumentViewer().isLoaded();
    }

    @Override
    public void startLinking(String context, ReferenceLinkingSupport client) {
        CuratorProject project = findProject(context);
        if (project == null) {
            throw new IllegalArgumentException("Project not found for the context key.");
        }
        DataObject dataObject = CuratorProject.createDataObjectFromFile(project.getDocumentFile());
        // The viewer lookup and the mode switch are posted to the event thread because they touch
        // Swing components, and they run only after open has returned.
        requestProcessor.execute(() -> {
            dataObject.getLookup().lookup(OpenCookie.class).open();
            SwingUtilities.invokeLater(() -> {
                DocumentViewerTopComponent tc = CuratorTopComponentRegistry.getDocumentViewerTopComponent(dataObject);
                // An unreadable document opens no viewer.
                if (tc != null) {
                    tc.enterAnnotationMode(client);
                }
            });
        });
    }

    @Override
    public void linkMolecules(String context, Collection<Molecule> molecules) {
        int response = NbDialogHandler.showConfirmDialog(
                Bundle.linkMessage(),
                Bundle.linkTitle(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            DocumentModel documentModel = getDocument(context);
            molecules.forEach(mol -> setReference(documentModel, mol));
        }
    }

    /**
     * Sets the reference property of the molecule from the first duplicate structure
     * of the document. R-group and reaction molecules are skipped.
     */
    public void setReference(DocumentModel documentModel, Molecule mol) {
        if (mol instanceof RgMolecule || mol instanceof RxnMolecule) {
        } else {
            // The first map entry whose key is a duplicate of mol wins, so with several matches
            // the map's iteration order decides. The reference comes from the first element of
            // that entry's list; without a match, mol keeps its properties.
            documentModel.getStructureMap().entrySet().stream()
                    .filter(e -> DuplicateChecker.areDuplicates(mol, e.getKey()))
                    .findFirst()
                    .ifPresent(e -> 
                            DocumentReferenceUtils.setReferenceProperty(mol, e.getValue().get(0)));
        }
    }

    private DocumentModel getDocument(String context) {
        CuratorProject project = findProject(context);
        if (project == null) {
            throw new IllegalArgumentException("Project not found for the context key.");
        } else {
            DocumentDataObject document = CuratorProject.createDataObjectFromFile(
                    project.getDocumentFile());
            return document.getDocumentModel();
        }
    }

    /**
     * Returns the project of the first opened editor window whose project context key equals the
     * given key, or null if none does. Several editors of one project resolve to the same project.
     */
    private CuratorProject findProject(String context) {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof EditorTopComponent) {
                DataObject dataObject = ((EditorTopComponent) tc).getDataObject();
                CuratorProject project = CuratorProject.findProject(dataObject);
                if (project.getContextKey().equals(context)) {
                    return project;
                }
            }
        }
        return null;
    }
}

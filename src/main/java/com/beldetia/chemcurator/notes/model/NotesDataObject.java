/*
 * Backs a .notes file with one in-memory Swing text document, which opens in a notes editor window
 * and saves itself shortly after each edit. The open request registered in the constructor runs
 * openEditor, which moves the file read in load off the event thread and then activates or creates
 * the NotesTopComponent back on it. load fills the shared document once and attaches
 * AutoSaveListener, whose single-shot timer writes the latest text back through save. Nodes for
 * non-template files come from NodeImpl, which exposes the data object's lookup so that Open finds
 * the open request there.
 */
package com.beldetia.chemcurator.notes.model;

import com.beldetia.chemcurator.notes.view.NotesTopComponent;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.IOUtils;
import org.openide.actions.OpenAction;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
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
 * This class provides all underlying functionalities of a notepad (e.g.
 * openEditor, save).
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_NOTES_LOADER", mimeType = "text/x-curator-notes", extension = {"notes"}, position = 101)
@DataObject.Registration(mimeType = "text/x-curator-notes", displayName = "#LBL_NOTES_LOADER", iconBase = "com/beldetia/chemcurator/icons/notes.png", position = 101)
public class NotesDataObject extends MultiDataObject {

    private static final Logger logger = Logger.getLogger(NotesDataObject.class.getName());

    // Background queue that openEditor uses to leave the event dispatch thread before reading the
    // file.
    private static final RequestProcessor requestProcessor = new RequestProcessor(NotesDataObject.class);
    // Created once by load and shared by every caller of getDocument; null means the file has not
    // been loaded yet.
    private Document document;

    public NotesDataObject(FileObject pf, MultiFileLoader loader) throws IOException {
        super(pf, loader);
        // The open request goes into the cookie set, which is where OpenAction finds it through
        // this object's lookup.
        getCookieSet().add((OpenCookie) this::openEditor);
    }

    @Override
    protected int associateLookup() {
        // Version 1 ties getLookup to the cookie set, so the OpenCookie added in the constructor
        // is visible through the lookup.
        return 1;
    }

    // Synchronized so that concurrent callers build only one document, for example openEditor on
    // the request processor and getDocument from a window.
    private synchronized void load() {
        if (isLoaded()) {
            return;
        }
        // Assigned before reading, so if the read fails the object still counts as loaded and
        // keeps an empty document, and later calls do not retry.
        document = new PlainDocument();
        try (InputStream is = this.getPrimaryFile().getInputStream()) {
            document.insertString(0, IOUtils.toString(is, "UTF-8"), null);
            // Attached after the initial insert, so loading the file content does not itself
            // schedule an autosave.
            document.addDocumentListener(new AutoSaveListener());
        } catch (BadLocationException | IOException exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    private boolean isLoaded() {
        return document != null;
    }

    public Document getDocument() {
        // Loads on first call, so callers can use the document before any editor has been opened.
        load();
        return document;
    }

    @Override
    public boolean isDeleteAllowed() {
        // Refuses deletion of the notes file through data object operations.
        return false;
    }

    private void openEditor() {
        // Reading the file must not block the event thread, so a call made on it is resubmitted to
        // the request processor, and this method runs again there.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(this::openEditor);
        } else {
            load();
            // Creating the window is Swing work, so it goes back to the event thread once the
            // document is loaded.
            SwingUtilities.invokeLater(() -> {
                // When an existing notes editor for this object is activated, no second window is
                // created.
                if (EditorTopComponent.activateRelatedEditor(this, NotesTopComponent.class)) {
                    return;
                }
                NotesTopComponent editor = new NotesTopComponent(this);
                CuratorTopComponentRegistry.registerTopComponent(this, editor);
                editor.open();
                editor.requestActive();
            });
        }
    }

    private void save(String content) {
        // Writes the text as UTF-8 through the project's saveChanges, handing it a callback that
        // writes to the output stream it supplies.
        CuratorProject.saveChanges(getPrimaryFile(), out -> IOUtils.write(content, out, "UTF-8"));
    }

    @Override
    protected Node createNodeDelegate() {
        // Template files keep the platform's default node; only real notes files get NodeImpl.
        if (isTemplate()) {
            return super.createNodeDelegate();
        } else {
            return new NodeImpl(this);
        }
    }

    // Leaf node with a fixed icon and a fixed name, whose only action, Open, is also its preferred
    // action.
    private static class NodeImpl extends AbstractNode {

        private static final Image ICON = ImageUtilities.loadImage("com/beldetia/chemcurator/icons/notes.png");

        private final Action[] actions = new Action[]{
            SystemAction.get(OpenAction.class)
        };

        NodeImpl(DataObject dataObject) {
            // Wrapping the data object's lookup lets OpenAction find the OpenCookie from this
            // node.
            super(Children.LEAF, new ProxyLookup(dataObject.getLookup()));
        }

        @Override
        public Image getIcon(int type) {
            return ICON;
        }

        @Override
        public Action getPreferredAction() {
            return actions[0];
        }

        @Override
        public Action[] getActions(boolean context) {
            return actions;
        }

        @Override
        public String getDisplayName() {
            return "Notes";
        }
    }

    // Debounces saves: each change stops the pending timer and starts a new one, so the file is
    // written only after a one-second pause following the last edit. For example, typing three
    // characters 300 ms apart gives one save, about 1000 ms after the third character, containing
    // all three.
    private class AutoSaveListener implements DocumentListener {

        private static final int AUTO_SAVE_DELAY = 1000;

        private Timer timer;

        @Override
        public void insertUpdate(DocumentEvent e) {
            autoSave();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            autoSave();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            autoSave();
        }

        private void autoSave() {
            if (timer != null && timer.isRunning()) {
                timer.stop();
            }
            try {
                // The text is captured now, at the time of the edit, and the timer later saves
                // this snapshot.
                String content = document.getText(0, document.getLength());
                timer = new Timer(AUTO_SAVE_DELAY, e -> save(content));
                // Single-shot, so each pause produces one save rather than a save every second.
                timer.setRepeats(false);
                timer.start();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

}

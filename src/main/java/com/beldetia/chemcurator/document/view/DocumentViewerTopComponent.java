/*
 * Shows one HTML document data object in a document viewer. The height of the lower split-pane
 * area is kept in a shared module preference. The value is stored as the distance from the pane's
 * bottom edge to its divider, so it carries over between windows of different heights. Only the
 * active window writes it: a divider-location listener is attached once content has loaded and
 * detached on deactivation or when annotation mode starts. Other open windows pick up the change
 * through a preference listener and move their own divider.
 */
package com.beldetia.chemcurator.document.view;

import com.beldetia.chemcurator.document.model.DocumentDataObject;
import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markushsuite.document.view.DocumentViewer;
import com.beldetia.markushsuite.view.ConnectedTopComponent;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbPreferences;
import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

/**
 * PERSISTENCE_NEVER: the window system does not restore this window across sessions.
 */
@TopComponent.Description(
        preferredID = "DocumentViewerTopComponent",
        iconBase = "com/beldetia/chemcurator/icons/document.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation("document")
public final class DocumentViewerTopComponent
        extends EditorTopComponent {

    /**
     * Preference key whose value is the lower pane height in pixels, not the divider position
     * itself.
     */
    public static final String SELECTION_DIVIDER_PROPERTY = "selection.list.divider.location";
    /**
     * Lower pane height used until a value has been stored.
     */
    public static final int SELECTION_DIVIDER_DEFAULT = 150;

    /**
     * Kept in fields so the very same listener instances can later be removed.
     */
    private final PropertyChangeListener dividerPersister = this::persistDividerLocation;
    private final PreferenceChangeListener dividerAdjuster = this::adjustDividerLocation;

    private static final Preferences preferences =
            NbPreferences.forModule(DocumentViewerTopComponent.class);

    private final DocumentViewer documentViewer;

    private JSplitPane splitPane;

    public DocumentViewerTopComponent(DocumentDataObject dataObject) {
        super(dataObject);

        initComponents();

        setName(Bundle.CTL_DocumentViewerTopComponent());

        // getDocumentModel loads the file if that has not happened yet.
        documentViewer = new DocumentViewer(dataObject.getDocumentModel(),
                dataObject.getDocumentFile());

        // After content loads, the stored divider is applied. Persisting starts only if this
        // window is already active; otherwise componentActivated attaches the persister later.
        documentViewer.setLoadedListener(() -> {
            applyDividerLocation();
            if (TopComponent.getRegistry().getActivated() == this) {
                splitPane.addPropertyChangeListener(
                        JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
            }
        });

        splitPane = documentViewer.getSplitPane();

        add(documentViewer, BorderLayout.CENTER);

        // Listens on the module-wide preferences; componentClosed removes it.
        preferences.addPreferenceChangeListener(dividerAdjuster);
    }

    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }

    public void persistDividerLocation(final PropertyChangeEvent evt) {
        JSplitPane source = (JSplitPane) evt.getSource();
        Rectangle rect = SwingUtilities.calculateInnerArea(source, null);
        // Turns the divider location into the height below it. For example, inner height 600 with
        // the divider at 450 stores 150.
        final int size = rect.height - ((Integer) evt.getNewValue());
        preferences.putInt(SELECTION_DIVIDER_PROPERTY, size);
    }

    public void adjustDividerLocation(PreferenceChangeEvent evt) {
        if (evt.getKey().equals(SELECTION_DIVIDER_PROPERTY)
                && TopComponent.getRegistry().getActivated() != this) {
            applyDividerLocation();
        }
    }

    public void applyDividerLocation() {
        // Reverses the stored height. For example, 150 in a pane of inner height 800 puts the
        // divider at 650.
        int size = preferences.getInt(SELECTION_DIVIDER_PROPERTY, SELECTION_DIVIDER_DEFAULT);
        Rectangle rect = SwingUtilities.calculateInnerArea(splitPane, null);
        final int location = rect.height - size;
        // The divider moves only while the window is showing, when the pane's size is real.
        if (isShowing()) {
            splitPane.setDividerLocation(location);
        }
    }

    @Override
    public void componentActivated() {
        super.componentActivated();
        // Deferred so the pane has its final size when the location is computed. The persister is
        // attached only once content has loaded, mirroring the loaded listener.
        SwingUtilities.invokeLater(() -> {
            applyDividerLocation();
            if (documentViewer.isLoaded()) {
                splitPane.addPropertyChangeListener(
                        JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
            }
        });
        // Activating this window resets all connected windows.
        ConnectedTopComponent.resetAll();
    }

    @Override
    protected void componentDeactivated() {
        // Leaving the window ends annotation mode and stops storing divider moves, so only the
        // active window writes the preference.
        exitAnnotationMode();
        splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
    }

    @Override
    protected void componentClosed() {
        super.componentClosed();
        // A closed viewer no longer follows the shared preference.
        preferences.removePreferenceChangeListener(dividerAdjuster);
    }

    /**
     * @return the documentViewer
     */
    public DocumentViewer getDocumentViewer() {
        return documentViewer;
    }

    public String getContextKey() {
        return documentViewer.getContextKey();
    }

    public void enterAnnotationMode(ReferenceLinkingSupport component) {
        SwingUtilities.invokeLater(() -> {
            // Divider moves made while annotating are not stored.
            splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
            documentViewer.enterAnnotationMode(component);
        });
    }

    public void exitAnnotationMode() {
        if (documentViewer != null) {
            documentViewer.exitAnnotationMode();
        }
    }

    @Override
    public DocumentDataObject getDataObject() {
        // Resolved through the window's lookup rather than held in a field.
        return getLookup().lookup(DocumentDataObject.class);
    }
}

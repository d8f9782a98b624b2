package com.beldetia.chemcurator.structurelist.model;

import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.chemcurator.wizard.extractor.ExtractorWizard;
import com.beldetia.markush.structurelist.view.StructureTableViewPanel;
import com.beldetia.markushsuite.model.TableModelHolder;
import com.beldetia.markushsuite.view.EditorTopComponent;

import javax.swing.SwingUtilities;

import org.openide.loaders.DataObject;
import org.openide.util.RequestProcessor;

public class StructureListUtils {

    private static final RequestProcessor requestProcessor =
            new RequestProcessor(StructureListUtils.class);

    /**
     * Holders that are not data objects are ignored.
     */
    public static void openEditor(TableModelHolder modelHolder) {
        if (modelHolder instanceof DataObject) {
            openEditor((DataObject & TableModelHolder) modelHolder);
        }
    }

    /**
     * Opens a structure list in the editor.
     * Loads and initializes the dataobject if it hasn't already been.
     * Reuses the already opened StructureListTopComponent if there is one, doesn't open a new one.
     */
    public static <D extends DataObject & TableModelHolder> void openEditor(D dataObject) {
        // Loading must not run on the event dispatch thread, so a call from it re-enters this
        // method on the background processor.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(() -> openEditor(dataObject));
            return;
        }

        // loads the dataObject if it hasn't already been
        dataObject.load();

        // Swing components are created on the event dispatch thread, after loading has finished.
        SwingUtilities.invokeLater(() -> {
            // If an editor is already open for this data object, it is activated and no second one
            // is created.
            if (EditorTopComponent.activateRelatedEditor(dataObject, StructureListTopComponent.class)) {
                return;
            }

            StructureListTopComponent<?> tc = new StructureListTopComponent<>(dataObject);
            tc.updateDisplayName();
            CuratorTopComponentRegistry.registerTopComponent(dataObject, tc);
            tc.open();
            tc.requestActive();

            StructureTableViewPanel tableViewPanel = tc.getTableViewPanel();
            tableViewPanel.setExtractorAction(e -> ExtractorWizard.execute(dataObject));
        });
    }

}

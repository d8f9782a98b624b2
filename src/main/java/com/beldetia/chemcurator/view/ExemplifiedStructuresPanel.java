/*
 * Shows the example structures of a Markush data object as a list with a vertical toolbar beside
 * it, and binds keyboard undo and redo to that list's table model. The constructor builds the form
 * and puts a StructureListPanel over the data object's table model in the center of the tab panel.
 * It hides the extract button when the fragment model is not editable, runs validation on the
 * model, and binds undo and redo last. The three toolbar buttons open the table editor, start the
 * extractor wizard or open the options panel, and each passes the data object held in a field.
 */
package com.beldetia.chemcurator.view;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.markush.model.CuratorMarkushDataObject;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.chemcurator.wizard.extractor.ExtractorWizard;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelUndoManager;
import com.beldetia.markush.structurelist.view.StructureListPanel;
import com.beldetia.markush.structurelist.view.StructureListView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

/**
 * Panel for the exemplified structures
 */
public class ExemplifiedStructuresPanel extends javax.swing.JPanel {

    /**
     * The data object passed to the toolbar handlers, so every button acts on the same Markush
     * document.
     */
    private final CuratorMarkushDataObject markushDataObject;
    private final StructureListPanel listViewPanel;

    /**
     * The table model taken from the data object at construction; it is used to run validation
     * once the panel is built.
     */
    private final StructureTableModel examplesModel;

    /**
     * Creates new form ExemplifiedStructuresPanel
     *
     * @param markushDataObject
     */
    public ExemplifiedStructuresPanel(CuratorMarkushDataObject markushDataObject) {
        this.markushDataObject = markushDataObject;
        this.examplesModel = markushDataObject.getTableModel();
        // This must come before the list panel is added, because it creates
        // exemplifiedStructuresTab and extractButton, which the next lines use.
        initComponents();

        listViewPanel = new StructureListPanel(markushDataObject.getTableModel(), true);
        // A one-pixel gray line on the top and left edges only, next to the toolbar; there is none
        // on the bottom or right.
        listViewPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));
        exemplifiedStructuresTab.add(listViewPanel, BorderLayout.CENTER);

        // Extraction is offered only when the fragment model is editable; the other two buttons
        // are always shown.
        extractButton.setVisible(markushDataObject.getFragmentModel().isEditable());

        examplesModel.updateValidation();
        // This runs last because initUndoRedo reaches the list through getListView, which needs
        // listViewPanel to be assigned above.
        initUndoRedo();
    }

    private void initUndoRedo() {
        // The undo manager is read once here and captured by both actions below. Bindings use
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys work while focus is anywhere inside this
        // panel, such as in the list. Ctrl+Z maps to undo, while Ctrl+Y and Ctrl+Shift+Z both map
        // to the same redo action.
        final StructureTableModelUndoManager undoManager = getListView().getTableModel().getUndoManager();
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "redo");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "redo");
        ActionMap actionMap = getActionMap();
        actionMap.put("undo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks canUndo first, so the keystroke does nothing when there is nothing to
                // undo.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });
        actionMap.put("redo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Likewise, redo is skipped when canRedo reports nothing to redo.
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds a BorderLayout tab panel with a fixed, vertical toolbar on its leading side; the
        // constructor later adds the list to its center. Each button is a fixed 31 by 31 pixels
        // and not focusable, so clicking it leaves keyboard focus where it was.
        exemplifiedStructuresTab = new JPanel();
        exemplifiedToolbar = new JToolBar();
        openTableButton = new JButton();
        extractButton = new JButton();
        optionsButton = new JButton();

        setLayout(new BorderLayout());

        exemplifiedStructuresTab.setLayout(new BorderLayout());

        exemplifiedToolbar.setFloatable(false);
        exemplifiedToolbar.setOrientation(SwingConstants.VERTICAL);
        exemplifiedToolbar.setRollover(true);

        // If the icon resource is missing, getResource returns null and the ImageIcon constructor
        // throws, so the panel cannot be created.
        openTableButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/tables/table24.png"))); // NOI18N
        openTableButton.setToolTipText(NbBundle.getMessage(ExemplifiedStructuresPanel.class, "ExemplifiedStructuresPanel.openTableButton.toolTipText")); // NOI18N
        openTableButton.setFocusable(false);
        openTableButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openTableButton.setMaximumSize(new Dimension(31, 31));
        openTableButton.setMinimumSize(new Dimension(31, 31));
        openTableButton.setPreferredSize(new Dimension(31, 31));
        openTableButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        openTableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openTableButtonActionPerformed(evt);
            }
        });
        exemplifiedToolbar.add(openTableButton);

        extractButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/chemcurator/extract_structures24.png"))); // NOI18N
        extractButton.setToolTipText(NbBundle.getMessage(ExemplifiedStructuresPanel.class, "ExemplifiedStructuresPanel.extractButton.toolTipText")); // NOI18N
        extractButton.setFocusable(false);
        extractButton.setHorizontalTextPosition(SwingConstants.CENTER);
        extractButton.setMaximumSize(new Dimension(31, 31));
        extractButton.setMinimumSize(new Dimension(31, 31));
        extractButton.setPreferredSize(new Dimension(31, 31));
        extractButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        extractButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                extractButtonActionPerformed(evt);
            }
        });
        exemplifiedToolbar.add(extractButton);

        optionsButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/settings24.png"))); // NOI18N
        optionsButton.setToolTipText(NbBundle.getMessage(ExemplifiedStructuresPanel.class, "ExemplifiedStructuresPanel.optionsButton.toolTipText")); // NOI18N
        optionsButton.setFocusable(false);
        optionsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        optionsButton.setMaximumSize(new Dimension(31, 31));
        optionsButton.setMinimumSize(new Dimension(31, 31));
        optionsButton.setPreferredSize(new Dimension(31, 31));
        optionsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        optionsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                optionsButtonActionPerformed(evt);
            }
        });
        exemplifiedToolbar.add(optionsButton);

        exemplifiedStructuresTab.add(exemplifiedToolbar, BorderLayout.LINE_START);

        add(exemplifiedStructuresTab, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void openTableButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openTableButtonActionPerformed
        // Opens the table editor for the same data object that this panel lists.
        StructureListUtils.openEditor(markushDataObject);
    }//GEN-LAST:event_openTableButtonActionPerformed

    private void extractButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_extractButtonActionPerformed
        // Starts the extractor wizard on the data object; it can only be reached when the fragment
        // model was editable at construction.
        ExtractorWizard.execute(markushDataObject);
    }//GEN-LAST:event_extractButtonActionPerformed

    private void optionsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optionsButtonActionPerformed
        // Opens the options panel at its Markush page.
        CuratorPreferences.openOptionsPanel("Markush");
    }//GEN-LAST:event_optionsButtonActionPerformed

    /** @return the view of the list panel */
    public StructureListView getListView() {
        // Returns the view inside the list panel; it is valid only after the constructor has
        // created listViewPanel.
        return listViewPanel.getView();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton extractButton;
    private JPanel exemplifiedStructuresTab;
    private JToolBar exemplifiedToolbar;
    private JButton openTableButton;
    private JButton optionsButton;
    // End of variables declaration//GEN-END:variables
}

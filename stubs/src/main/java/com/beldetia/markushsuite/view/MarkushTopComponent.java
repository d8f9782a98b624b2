/*
 * Stand-in for the maker's Markush editor window (com.beldetia.markushsuite.view), which cannot be
 * had: the Markush structure is edited as a SMILES line (R atoms as "*" or labelled R1, R2, ...),
 * with a panel below it whose divider and visibility are remembered.
 */
package com.beldetia.markushsuite.view;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markushsuite.model.MarkushDataObject;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.openide.util.NbPreferences;

public abstract class MarkushTopComponent extends EditorTopComponent {

    private static final String PROP_DIVIDER_LOCATION = "markush.editor.divider.location";
    private static final String PROP_BOTTOM_PANEL_VISIBILITY = "markush.editor.bottom.panel.visibility";
    private static final int DEFAULT_DIVIDER_LOCATION = 180;

    private static final Preferences preferences = NbPreferences.forModule(MarkushTopComponent.class);

    private final GuiFragmentModel fragmentModel;
    private final JTextField smilesField = new JTextField();
    private final JLabel statusLabel = new JLabel(" ");
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    protected MarkushTopComponent(MarkushDataObject dataObject, MarkushEditorModel model) {
        super(dataObject);
        this.fragmentModel = model.getFragmentModel();
        setLayout(new BorderLayout());

        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(e -> applyStructure());
        smilesField.addActionListener(e -> applyStructure());
        smilesField.setEditable(fragmentModel.isEditable());
        applyButton.setEnabled(fragmentModel.isEditable());
        showStructure();
        if (!fragmentModel.isEditable()) {
            statusLabel.setText("This Markush structure cannot be edited.");
        }

        JPanel editor = new JPanel(new BorderLayout(6, 6));
        editor.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        editor.add(new JLabel("Markush structure (SMILES):"), BorderLayout.NORTH);
        editor.add(smilesField, BorderLayout.CENTER);
        editor.add(applyButton, BorderLayout.EAST);
        editor.add(statusLabel, BorderLayout.SOUTH);
        JPanel top = new JPanel(new BorderLayout());
        top.add(editor, BorderLayout.NORTH);

        splitPane.setTopComponent(top);
        splitPane.setDividerLocation(preferences.getInt(PROP_DIVIDER_LOCATION, DEFAULT_DIVIDER_LOCATION));
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                e -> preferences.putInt(PROP_DIVIDER_LOCATION, splitPane.getDividerLocation()));
        add(splitPane, BorderLayout.CENTER);
    }

    public static boolean isBottomPanelVisibleByDefault() {
        return true;
    }

    /**
     * Puts the component below the editor, shown as the preferences say.
     */
    protected void setBottomComponent(JComponent component) {
        splitPane.setBottomComponent(component);
        component.setVisible(preferences.getBoolean(PROP_BOTTOM_PANEL_VISIBILITY, isBottomPanelVisibleByDefault()));
    }

    private void showStructure() {
        try {
            smilesField.setText(MolExporter.exportToFormat(fragmentModel.getMarkush(), "cxsmiles"));
        } catch (IOException e) {
            smilesField.setText("");
        }
    }

    private void applyStructure() {
        if (!fragmentModel.isEditable()) {
            return;
        }
        try {
            Molecule markush = MolImporter.importMol(smilesField.getText().trim());
            markush.setName(fragmentModel.getMarkush().getName());
            fragmentModel.setMarkush(markush);
            statusLabel.setText("Changes applied.");
        } catch (IOException e) {
            statusLabel.setText("Not a valid structure: " + e.getMessage());
        }
    }
}

/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist.view), which
 * cannot be had: the table of a structure list with a toolbar to add and remove structures and
 * columns, extract structures from the document and link them to it.
 */
package com.beldetia.markush.structurelist.view;

import beldetia.formats.MolImporter;

import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.ColumnType;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.commons.lang3.StringUtils;

public class StructureTableViewPanel extends JPanel {

    private final StructureTableView tableView;
    private final JButton extractButton = new JButton("Extract from Document");
    private ActionListener extractorAction;

    public StructureTableViewPanel(StructureTableModel tableModel) {
        super(new BorderLayout());
        tableView = new StructureTableView(tableModel);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        addButton(toolbar, "Add Structure", e -> addStructure(tableView.getDialogParent(), tableModel));
        addButton(toolbar, "Remove Structures", e -> removeSelectedRows(tableView, tableModel));
        toolbar.addSeparator();
        addButton(toolbar, "Add Column", e -> addColumn());
        addButton(toolbar, "Remove Column", e -> removeColumn());
        toolbar.addSeparator();
        extractButton.setEnabled(false);
        extractButton.addActionListener(e -> extractorAction.actionPerformed(e));
        toolbar.add(extractButton);
        addButton(toolbar, "Link to Document", e -> tableView.linkToDocument(false));
        addButton(toolbar, "Pick in Document", e -> tableView.linkToDocument(true));
        toolbar.setVisible(tableModel.isEditable());

        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(tableView), BorderLayout.CENTER);
    }

    public StructureTableView getTableView() {
        return tableView;
    }

    /**
     * What the extract button does; it is disabled until this is set.
     */
    public void setExtractorAction(ActionListener extractorAction) {
        this.extractorAction = extractorAction;
        extractButton.setEnabled(extractorAction != null);
    }

    static void addButton(JToolBar toolbar, String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        toolbar.add(button);
    }

    static void addStructure(Component dialogParent, StructureTableModel tableModel) {
        String smiles = JOptionPane.showInputDialog(dialogParent, "Structure (SMILES):", "Add Structure",
                JOptionPane.PLAIN_MESSAGE);
        if (StringUtils.isBlank(smiles)) {
            return;
        }
        try {
            tableModel.addMolecules(Collections.singletonList(MolImporter.importMol(smiles.trim())), true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(dialogParent, "Not a valid structure: " + e.getMessage(),
                    "Add Structure", JOptionPane.ERROR_MESSAGE);
        }
    }

    static void removeSelectedRows(JTable table, StructureTableModel tableModel) {
        int[] rows = table.getSelectedRows();
        if (rows.length > 0) {
            tableModel.removeRows(rows);
        }
    }

    private void addColumn() {
        JTextField nameField = new JTextField(20);
        JComboBox<ColumnType> typeBox = new JComboBox<>(new ColumnType[]{ColumnType.STRING, ColumnType.DECIMAL});
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.add(nameField, BorderLayout.CENTER);
        panel.add(typeBox, BorderLayout.EAST);
        int answer = JOptionPane.showConfirmDialog(tableView.getDialogParent(), panel, "Add Column",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        String name = nameField.getText().trim();
        if (answer != JOptionPane.OK_OPTION || name.isEmpty()) {
            return;
        }
        StructureTableModel model = tableView.getTableModel();
        if (model.getColumns().stream().anyMatch(col -> col.getName().equals(name))) {
            JOptionPane.showMessageDialog(tableView.getDialogParent(), "The list already has a column \"" + name + "\".",
                    "Add Column", JOptionPane.WARNING_MESSAGE);
            return;
        }
        model.addColumn(new ColumnDescriptor(name, (ColumnType) typeBox.getSelectedItem()), model.getColumnCount());
    }

    private void removeColumn() {
        int column = tableView.getSelectedColumn();
        if (column >= 0) {
            tableView.getTableModel().removeColumn(tableView.convertColumnIndexToModel(column));
        }
    }
}

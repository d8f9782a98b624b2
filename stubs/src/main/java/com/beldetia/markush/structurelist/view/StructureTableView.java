/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist.view), which
 * cannot be had: the table of a structure list. Its chosen rows can be linked to the structures'
 * occurrences in the project's document.
 */
package com.beldetia.markush.structurelist.view;

import beldetia.struc.Molecule;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.document.ReferenceProvider;
import com.beldetia.markush.document.ReferenceProviderService;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markushsuite.options.AbstractMoleculeDisplayOptionsPanel;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class StructureTableView extends JTable implements ReferenceLinkingSupport {

    private final StructureTableModel tableModel;
    private Component dialogParent;

    public StructureTableView(StructureTableModel tableModel) {
        super(tableModel);
        this.tableModel = tableModel;
        setFont(getFont().deriveFont((float) AbstractMoleculeDisplayOptionsPanel.getFontSize()));
        setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
        this.dialogParent = this;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setAutoCreateRowSorter(false);
    }

    public StructureTableModel getTableModel() {
        return tableModel;
    }

    public void setDialogParent(Component dialogParent) {
        this.dialogParent = dialogParent;
    }

    Component getDialogParent() {
        return dialogParent;
    }

    List<Molecule> getSelectedMolecules() {
        return Arrays.stream(getSelectedRows()).mapToObj(tableModel::getMolecule).collect(Collectors.toList());
    }

    /**
     * Links the chosen rows that occur in the document: all of them, or the one the user picks
     * in the document when a single row is chosen.
     */
    void linkToDocument(boolean pickInDocument) {
        ReferenceProvider provider = ReferenceProviderService.getInstance();
        List<Molecule> selected = getSelectedMolecules();
        if (provider == null || selected.isEmpty()) {
            JOptionPane.showMessageDialog(dialogParent, "Choose the structures to link first.");
        } else if (pickInDocument && selected.size() == 1) {
            provider.startLinking(tableModel.getContextKey(), this);
        } else {
            provider.linkMolecules(tableModel.getContextKey(), selected);
            tableModel.fireTableDataChanged();
        }
    }

    @Override
    public void referenceSelected(String reference) {
        int row = getSelectedRow();
        if (row >= 0) {
            DocumentReferenceUtils.setReferenceProperty(tableModel.getMolecule(row), reference);
            tableModel.fireTableRowsUpdated(row, row);
        }
    }
}

/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist.view), which
 * cannot be had: a compact list of the structures of a table; rows that fail validation are red.
 */
package com.beldetia.markush.structurelist.view;

import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markushsuite.options.AbstractMoleculeDisplayOptionsPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StructureListView extends JTable {

    private final StructureTableModel tableModel;

    public StructureListView(StructureTableModel tableModel) {
        super(tableModel);
        this.tableModel = tableModel;
        setFont(getFont().deriveFont((float) AbstractMoleculeDisplayOptionsPanel.getFontSize()));
        setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
        setDefaultRenderer(Object.class, new ValidationRenderer());
        tableModel.addValidationListener(e -> repaint());
    }

    public StructureTableModel getTableModel() {
        return tableModel;
    }

    private final class ValidationRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!isSelected) {
                c.setForeground(tableModel.isValidRow(row) ? Color.BLACK : Color.RED);
            }
            return c;
        }
    }
}

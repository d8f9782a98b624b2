/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist.view), which
 * cannot be had: a structure list view in a scroll pane, with buttons to add and remove
 * structures when asked for and the table is editable.
 */
package com.beldetia.markush.structurelist.view;

import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class StructureListPanel extends JPanel {

    private final StructureListView view;

    public StructureListPanel(StructureTableModel tableModel, boolean showToolbar) {
        super(new BorderLayout());
        view = new StructureListView(tableModel);
        if (showToolbar && tableModel.isEditable()) {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            StructureTableViewPanel.addButton(toolbar, "Add Structure", e -> StructureTableViewPanel.addStructure(this, tableModel));
            StructureTableViewPanel.addButton(toolbar, "Remove Structures", e -> StructureTableViewPanel.removeSelectedRows(view, tableModel));
            add(toolbar, BorderLayout.NORTH);
        }
        add(new JScrollPane(view), BorderLayout.CENTER);
    }

    public StructureListView getView() {
        return view;
    }
}

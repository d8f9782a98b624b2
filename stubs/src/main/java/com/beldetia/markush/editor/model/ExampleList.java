/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model), which
 * cannot be had: a named list of structures that exemplify a Markush structure.
 */
package com.beldetia.markush.editor.model;

import com.beldetia.markush.structurelist.model.StructureTableModel;

public class ExampleList {

    private final String name;
    private final StructureTableModel tableModel;

    ExampleList(String name, StructureTableModel tableModel) {
        this.name = name;
        this.tableModel = tableModel;
    }

    public String getName() {
        return name;
    }

    public StructureTableModel getTableModel() {
        return tableModel;
    }
}

/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: the columns and the editability of a new structure table.
 */
package com.beldetia.markush.structurelist.model;

import java.util.ArrayList;
import java.util.List;

public class StructureTableModelOptions {

    private final List<ColumnDescriptor> columns;
    private boolean editable;

    public StructureTableModelOptions(List<ColumnDescriptor> columns) {
        this.columns = new ArrayList<>(columns);
    }

    public List<ColumnDescriptor> getColumns() {
        return columns;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}

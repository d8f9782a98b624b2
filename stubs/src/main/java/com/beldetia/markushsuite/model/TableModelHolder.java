/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.model), which cannot be
 * had: an object that holds a structure table, loaded from a file on demand.
 */
package com.beldetia.markushsuite.model;

import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.io.File;

import org.openide.nodes.Node;

public interface TableModelHolder {

    StructureTableModel getTableModel();

    /**
     * Reads the file into the table model unless it is already loaded.
     */
    void load();

    File getTableModelFile();

    boolean isExemplifiedStructureList();

    /**
     * Node cookie that gives the holder.
     */
    interface Cookie extends Node.Cookie {
        TableModelHolder getTableModelHolder();
    }
}

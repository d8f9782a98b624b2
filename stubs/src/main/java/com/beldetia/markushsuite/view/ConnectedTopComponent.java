/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.view), which cannot be had:
 * windows that follow the active structure table (none of them is part of this program, so the
 * calls reach only the windows that are open).
 */
package com.beldetia.markushsuite.view;

import com.beldetia.markush.structurelist.model.StructureTableModel;

import org.openide.windows.TopComponent;

public abstract class ConnectedTopComponent extends TopComponent {

    /**
     * Shows the structures of the table of the source window.
     */
    protected abstract void connect(TopComponent source, StructureTableModel tableModel);

    /**
     * Shows nothing.
     */
    protected abstract void reset();

    public static void connectAllToStructureTable(TopComponent source, StructureTableModel tableModel) {
        TopComponent.getRegistry().getOpened().stream()
                .filter(ConnectedTopComponent.class::isInstance)
                .forEach(tc -> ((ConnectedTopComponent) tc).connect(source, tableModel));
    }

    public static void resetAll() {
        TopComponent.getRegistry().getOpened().stream()
                .filter(ConnectedTopComponent.class::isInstance)
                .forEach(tc -> ((ConnectedTopComponent) tc).reset());
    }
}

/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.model), which cannot be
 * had: offers a structure table's undo history to the platform's Undo and Redo actions.
 */
package com.beldetia.markushsuite.model;

import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelUndoManager;

import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.openide.awt.UndoRedo;

public class StructureTableUndoManagerWrapper implements UndoRedo {

    private final StructureTableModelUndoManager undoManager;

    public StructureTableUndoManagerWrapper(StructureTableModel tableModel) {
        this.undoManager = tableModel.getUndoManager();
    }

    @Override
    public boolean canUndo() {
        return undoManager.canUndo();
    }

    @Override
    public boolean canRedo() {
        return undoManager.canRedo();
    }

    @Override
    public void undo() throws CannotUndoException {
        undoManager.undo();
    }

    @Override
    public void redo() throws CannotRedoException {
        undoManager.redo();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        undoManager.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        undoManager.removeChangeListener(l);
    }

    @Override
    public String getUndoPresentationName() {
        return undoManager.getUndoPresentationName();
    }

    @Override
    public String getRedoPresentationName() {
        return undoManager.getRedoPresentationName();
    }
}

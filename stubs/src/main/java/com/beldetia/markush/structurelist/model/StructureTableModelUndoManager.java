/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: the undo history of a structure table, telling listeners when it changes.
 */
package com.beldetia.markush.structurelist.model;

import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.openide.util.ChangeSupport;

public class StructureTableModelUndoManager extends UndoManager {

    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public synchronized boolean addEdit(UndoableEdit edit) {
        boolean added = super.addEdit(edit);
        changeSupport.fireChange();
        return added;
    }

    @Override
    public synchronized void undo() {
        super.undo();
        changeSupport.fireChange();
    }

    @Override
    public synchronized void redo() {
        super.redo();
        changeSupport.fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }
}

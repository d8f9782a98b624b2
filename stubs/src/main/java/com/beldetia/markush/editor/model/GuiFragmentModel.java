/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model), which
 * cannot be had: holds the Markush structure an editor shows, and tells its listeners when it is
 * replaced. A model that is not editable refuses changes.
 */
package com.beldetia.markush.editor.model;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.events.FragmentModelChangeEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuiFragmentModel {

    private final boolean editable;
    private final List<FragmentModelListener> listeners = new CopyOnWriteArrayList<>();
    private RgMolecule markush;
    private String contextKey;

    public GuiFragmentModel(Molecule markush, boolean editable) {
        this.markush = toMarkush(markush);
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public RgMolecule getMarkush() {
        return markush;
    }

    /**
     * The structure of the Markush as a plain molecule; its R atoms match any substituent in a
     * substructure search.
     */
    public Molecule getScaffold() {
        Molecule scaffold = new Molecule(markush.clone().getAtomContainer());
        scaffold.setName(markush.getName());
        return scaffold;
    }

    /**
     * Replaces the Markush structure and tells the listeners.
     *
     * @throws IllegalStateException when the model is not editable
     */
    public void setMarkush(Molecule newMarkush) {
        if (!editable) {
            throw new IllegalStateException("The Markush structure cannot be edited.");
        }
        markush = toMarkush(newMarkush);
        FragmentModelChangeEvent event = new FragmentModelChangeEvent(this);
        listeners.forEach(l -> l.modelChanged(event));
    }

    public void addListener(FragmentModelListener listener) {
        listeners.add(listener);
    }

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    private static RgMolecule toMarkush(Molecule mol) {
        if (mol instanceof RgMolecule) {
            return (RgMolecule) mol;
        }
        RgMolecule rgMolecule = new RgMolecule(mol.getAtomContainer());
        rgMolecule.setName(mol.getName());
        rgMolecule.properties().putAll(mol.properties());
        return rgMolecule;
    }
}

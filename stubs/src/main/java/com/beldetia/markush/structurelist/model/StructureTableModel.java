/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: a table of structures. The first two columns are the row number and the
 * structure; the others are worked out by a calculator or hold a property of the molecule named
 * as the column.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.hitcoloring.HitColoringController;
import com.beldetia.markush.hitcoloring.HitColoringOptions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

public class StructureTableModel extends AbstractTableModel {

    public static final ColumnDescriptor ROW_NUMBER_COLUMN = new ColumnDescriptor("#", ColumnType.INTEGER);
    public static final ColumnDescriptor STRUCTURE_COLUMN = new ColumnDescriptor("Structure", ColumnType.STRUCTURE);
    public static final String PROP_VALIDATION = "validation";

    private final List<ColumnDescriptor> columns = new ArrayList<>();
    private final List<Molecule> molecules = new ArrayList<>();
    private final boolean editable;
    private final StructureTableModelUndoManager undoManager = new StructureTableModelUndoManager();
    private final PropertyChangeSupport validationSupport = new PropertyChangeSupport(this);
    private final Set<Molecule> invalidMolecules = new HashSet<>();
    private Predicate<Molecule> validator;
    private String contextKey;

    public StructureTableModel(StructureTableModelOptions options) {
        columns.add(ROW_NUMBER_COLUMN);
        columns.add(STRUCTURE_COLUMN);
        options.getColumns().stream().filter(col -> !columns.contains(col)).forEach(columns::add);
        editable = options.isEditable();
    }

    public List<ColumnDescriptor> getColumns() {
        return Collections.unmodifiableList(new ArrayList<>(columns));
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Inserts a column; an index beyond the end appends it.
     */
    public void addColumn(ColumnDescriptor column, int index) {
        columns.add(Math.min(index, columns.size()), column);
        fireTableStructureChanged();
    }

    /**
     * Removes a column with the property values it held; the row number and structure stay.
     */
    public void removeColumn(int index) {
        ColumnDescriptor column = columns.get(index);
        if (column.equals(ROW_NUMBER_COLUMN) || column.equals(STRUCTURE_COLUMN)) {
            return;
        }
        columns.remove(index);
        if (column.getCalculator() == null) {
            molecules.forEach(mol -> mol.properties().remove(column.getName()));
        }
        fireTableStructureChanged();
    }

    public int size() {
        return molecules.size();
    }

    public Molecule getMolecule(int row) {
        return molecules.get(row);
    }

    public List<Molecule> getMolecules() {
        return new ArrayList<>(molecules);
    }

    /**
     * Appends rows; an undoable addition goes to the undo history.
     */
    public void addMolecules(List<Molecule> added, boolean undoable) {
        if (added.isEmpty()) {
            return;
        }
        int first = molecules.size();
        molecules.addAll(added);
        fireTableRowsInserted(first, molecules.size() - 1);
        if (undoable) {
            undoManager.addEdit(new RowsEdit("Add Structures", new ArrayList<>(added), first, true));
        }
    }

    /**
     * Removes the given rows, as one undoable edit.
     */
    public void removeRows(int[] rows) {
        int[] sorted = Arrays.stream(rows).sorted().distinct().toArray();
        CompoundEdit edit = new CompoundEdit();
        for (int i = sorted.length - 1; i >= 0; i--) {
            Molecule removed = molecules.remove(sorted[i]);
            fireTableRowsDeleted(sorted[i], sorted[i]);
            edit.addEdit(new RowsEdit("Remove Structures", Collections.singletonList(removed), sorted[i], false));
        }
        edit.end();
        undoManager.addEdit(edit);
    }

    public StructureTableModelUndoManager getUndoManager() {
        return undoManager;
    }

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    /**
     * Sets the rule that rows must pass while validation is on.
     */
    public void setValidator(Predicate<Molecule> validator) {
        this.validator = validator;
    }

    /**
     * Checks every row against the validator, unless validation is switched off, and tells the
     * validation listeners. The rows themselves do not change.
     */
    public void updateValidation() {
        invalidMolecules.clear();
        if (validator != null && HitColoringController.getCommonOptions().getValidationMode()
                != HitColoringOptions.ValidationMode.NO_VALIDATION) {
            molecules.stream().filter(validator.negate()).forEach(invalidMolecules::add);
        }
        validationSupport.firePropertyChange(PROP_VALIDATION, null, null);
    }

    public boolean isValidRow(int row) {
        return !invalidMolecules.contains(molecules.get(row));
    }

    public void addValidationListener(PropertyChangeListener l) {
        validationSupport.addPropertyChangeListener(l);
    }

    @Override
    public int getRowCount() {
        return molecules.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getName();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Molecule mol = molecules.get(row);
        ColumnDescriptor descriptor = columns.get(column);
        if (descriptor.equals(ROW_NUMBER_COLUMN)) {
            return row + 1;
        } else if (descriptor.equals(STRUCTURE_COLUMN)) {
            return toSmiles(mol);
        }
        ColumnCalculator calculator = descriptor.getCalculator();
        return calculator != null ? calculator.calculate(mol) : mol.getPropertyObject(descriptor.getName());
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        ColumnType type = columns.get(column).getType();
        return editable && (type == ColumnType.STRING || type == ColumnType.DECIMAL);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Molecule mol = molecules.get(row);
        String key = columns.get(column).getName();
        Object old = mol.getPropertyObject(key);
        setProperty(mol, key, value);
        fireTableCellUpdated(row, column);
        undoManager.addEdit(new AbstractUndoableEdit() {
            @Override
            public void undo() {
                super.undo();
                setProperty(mol, key, old);
                fireTableDataChanged();
            }

            @Override
            public void redo() {
                super.redo();
                setProperty(mol, key, value);
                fireTableDataChanged();
            }

            @Override
            public String getPresentationName() {
                return "Edit " + key;
            }
        });
    }

    private static void setProperty(Molecule mol, String key, Object value) {
        if (value == null || value.toString().isEmpty()) {
            mol.properties().remove(key);
        } else {
            mol.setPropertyObject(key, value);
        }
    }

    private static String toSmiles(Molecule mol) {
        try {
            return MolExporter.exportToFormat(mol, "smiles");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Adding or removing a run of rows, and its reverse.
     */
    private final class RowsEdit extends AbstractUndoableEdit {

        private final String name;
        private final List<Molecule> rows;
        private final int index;
        private final boolean added;

        RowsEdit(String name, List<Molecule> rows, int index, boolean added) {
            this.name = name;
            this.rows = rows;
            this.index = index;
            this.added = added;
        }

        @Override
        public void undo() {
            super.undo();
            apply(!added);
        }

        @Override
        public void redo() {
            super.redo();
            apply(added);
        }

        private void apply(boolean add) {
            if (add) {
                molecules.addAll(index, rows);
                fireTableRowsInserted(index, index + rows.size() - 1);
            } else {
                molecules.subList(index, index + rows.size()).clear();
                fireTableRowsDeleted(index, index + rows.size() - 1);
            }
        }

        @Override
        public String getPresentationName() {
            return name;
        }
    }
}

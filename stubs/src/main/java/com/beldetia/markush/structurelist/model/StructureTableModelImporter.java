/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: adds structures to a table, leaving out the ones a list cannot hold or already
 * holds when asked to.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.markushsuite.util.NbDialogHandler;
import com.beldetia.search.DuplicateChecker;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class StructureTableModelImporter {

    private boolean filterUnsupportedStructures;
    private boolean filterDuplicateStructures;
    private Supplier<? extends Component> dialogParent;

    private StructureTableModelImporter() {
    }

    public static StructureTableModelImporter create() {
        return new StructureTableModelImporter();
    }

    /**
     * The importer that fills a table from its file: everything is taken and nothing is reported.
     */
    public static StructureTableModelImporter createInitialImporter() {
        return new StructureTableModelImporter();
    }

    /**
     * Leaves out empty structures, Markush structures and reactions.
     */
    public StructureTableModelImporter setFilterUnsupportedStructures(boolean filter) {
        this.filterUnsupportedStructures = filter;
        return this;
    }

    /**
     * Leaves out structures the table or the imported list already holds.
     */
    public StructureTableModelImporter setFilterDuplicateStructures(boolean filter) {
        this.filterDuplicateStructures = filter;
        return this;
    }

    /**
     * With a dialog parent, the user is told how many structures were left out.
     */
    public StructureTableModelImporter setDialogParent(Supplier<? extends Component> dialogParent) {
        this.dialogParent = dialogParent;
        return this;
    }

    /**
     * @return the number of structures added
     */
    public int importAll(StructureTableModel tableModel, List<Molecule> molecules, boolean undoable) {
        List<Molecule> accepted = new ArrayList<>();
        int unsupported = 0;
        int duplicates = 0;
        for (Molecule mol : molecules) {
            if (filterUnsupportedStructures && isUnsupported(mol)) {
                unsupported++;
            } else if (filterDuplicateStructures && (containsDuplicate(tableModel.getMolecules(), mol) || containsDuplicate(accepted, mol))) {
                duplicates++;
            } else {
                accepted.add(mol);
            }
        }
        tableModel.addMolecules(accepted, undoable);
        if (dialogParent != null && unsupported + duplicates > 0) {
            NbDialogHandler.showInfoMessageDialog(String.format(
                    "%d structures added, %d duplicates and %d unsupported structures left out.",
                    accepted.size(), duplicates, unsupported), "Import Structures");
        }
        return accepted.size();
    }

    private static boolean isUnsupported(Molecule mol) {
        return mol.isEmpty() || mol instanceof RgMolecule || mol instanceof RxnMolecule;
    }

    private static boolean containsDuplicate(List<Molecule> list, Molecule mol) {
        return list.stream().anyMatch(other -> DuplicateChecker.areDuplicates(other, mol));
    }
}

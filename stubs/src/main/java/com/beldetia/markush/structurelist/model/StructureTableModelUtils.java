/*
 * Stand-in for the maker's structure list library (com.beldetia.markush.structurelist), which
 * cannot be had: saving a table whenever it changes, and exporting it to a file.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.common.swing.io.output.ArrayStorageHandler;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.marvin.view.MDocStorage;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public final class StructureTableModelUtils {

    private static final Logger logger = Logger.getLogger(StructureTableModelUtils.class.getName());

    private StructureTableModelUtils() {
    }

    /**
     * Every change of the rows or the columns hands all rows to the saver.
     */
    public static void createAutoSaver(StructureTableModel tableModel, Consumer<List<Molecule>> saver) {
        tableModel.addTableModelListener(e -> saver.accept(tableModel.getMolecules()));
    }

    /**
     * Asks for a file and writes the rows there as an SD file.
     */
    public static void exportToFile(StructureTableModel tableModel, Component dialogParent) {
        FileSaver fileSaver = new FileSaver(true, FileSaver.WriteBOM.OFF);
        fileSaver.setFormat("sdf");
        try {
            fileSaver.saveStorage(new ArrayStorageHandler(tableModel.getMolecules().toArray(new Molecule[0])),
                    new File(FileUtils.getUserDirectory(), "structures.sdf"), dialogParent, "Export Structures");
        } catch (MDocStorage.RecordUnavailableException | IOException e) {
            logger.log(Level.SEVERE, "Failed to export structures.", e);
        }
    }
}

/*
 * Stand-in for the maker's common Swing library (beldetia.common.swing.io.output), which cannot
 * be had: the records a FileSaver writes.
 */
package beldetia.common.swing.io.output;

import beldetia.marvin.view.MDocStorage;
import beldetia.struc.Molecule;

public interface StorageHandler {

    int getRecordCount();

    Molecule getRecord(int index) throws MDocStorage.RecordUnavailableException;
}

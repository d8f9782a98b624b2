/*
 * Stand-in for the maker's common Swing library (beldetia.common.swing.io.output), which cannot
 * be had: the records of an array.
 */
package beldetia.common.swing.io.output;

import beldetia.marvin.view.MDocStorage;
import beldetia.struc.Molecule;

public class ArrayStorageHandler implements StorageHandler {

    private final Molecule[] records;

    public ArrayStorageHandler(Molecule[] records) {
        this.records = records;
    }

    @Override
    public int getRecordCount() {
        return records.length;
    }

    @Override
    public Molecule getRecord(int index) throws MDocStorage.RecordUnavailableException {
        if (index < 0 || index >= records.length) {
            throw new MDocStorage.RecordUnavailableException("No record " + index + ".");
        }
        return records[index];
    }
}

/*
 * Stand-in for the maker's viewer library (beldetia.marvin.view), which cannot be had: only the
 * error of a storage record that cannot be read.
 */
package beldetia.marvin.view;

public final class MDocStorage {

    private MDocStorage() {
    }

    public static class RecordUnavailableException extends Exception {

        public RecordUnavailableException(String message) {
            super(message);
        }
    }
}

/*
 * Stand-in for the maker's licence library (beldetia.license), which cannot be had. It holds no
 * licence and grants none: every check is refused.
 */
package beldetia.license;

public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalStateException always: no licence is installed
     */
    public void checkLicense(String feature) {
        throw new IllegalStateException("No valid license found for \"" + feature + "\".");
    }
}

/*
 * Stand-in for the maker's licence manager window (beldetia.license), which cannot be had. It
 * shows that no licence is installed and grants none.
 */
package beldetia.license;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public final class LicenseManagerGUI {

    private static final String STATUS_PROPERTY = "license.status";

    private LicenseManagerGUI() {
    }

    public static JFrame createFrame() {
        JFrame frame = new JFrame("Licenses");
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JLabel status = new JLabel("No licenses are installed.");
        status.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        frame.getContentPane().add(status, BorderLayout.CENTER);
        frame.getRootPane().putClientProperty(STATUS_PROPERTY, status);
        frame.pack();
        frame.setLocationRelativeTo(null);
        return frame;
    }

    /**
     * Runs the check and shows its result in the frame: it is always refused.
     */
    public static void doLicenseCheck(JFrame frame) {
        String result;
        try {
            LicenseHandler.getInstance().checkLicense("ChemCurator");
            result = "License is valid.";
        } catch (IllegalStateException e) {
            result = e.getMessage();
        }
        ((JLabel) frame.getRootPane().getClientProperty(STATUS_PROPERTY)).setText(result);
        frame.pack();
    }
}

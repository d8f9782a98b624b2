/*
 * Stand-in for the maker's sketcher (beldetia.marvin.beans), which cannot be had: the structure is
 * edited as a SMILES line, and the formula of what is typed is shown below it.
 */
package beldetia.marvin.beans;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

public class MSketchPane extends JPanel {

    private static final double DEFAULT_SCALE = 1.0;
    private static final float BASE_FONT_SIZE = 16f;

    private final JTextField smilesField = new JTextField();
    private final JLabel statusLabel = new JLabel(" ");

    public MSketchPane(UserSettings settings) {
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel(settings.getProperty("prompt", "Structure (SMILES):")), BorderLayout.NORTH);
        add(smilesField, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        smilesField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateStatus();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateStatus();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateStatus();
            }
        });
        setScale(DEFAULT_SCALE);
    }

    public static double getDefaultScale() {
        return DEFAULT_SCALE;
    }

    public void setScale(double scale) {
        smilesField.setFont(smilesField.getFont().deriveFont(Font.PLAIN, (float) (BASE_FONT_SIZE * scale)));
    }

    /**
     * Shows the structure; null clears the pane.
     */
    public void setMol(Molecule mol) {
        try {
            smilesField.setText(mol == null ? "" : MolExporter.exportToFormat(mol, "cxsmiles"));
        } catch (IOException e) {
            smilesField.setText("");
        }
    }

    /**
     * @return the typed structure, or null when the line is empty or not a structure
     */
    public Molecule getMol() {
        String text = smilesField.getText();
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return MolImporter.importMol(text.trim());
        } catch (IOException e) {
            return null;
        }
    }

    private void updateStatus() {
        Molecule mol = getMol();
        statusLabel.setText(mol != null ? mol.getFormula()
                : StringUtils.isBlank(smilesField.getText()) ? " " : "Not a valid structure.");
    }
}

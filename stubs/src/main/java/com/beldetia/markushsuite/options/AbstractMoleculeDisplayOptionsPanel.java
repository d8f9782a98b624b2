/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.options), which cannot be
 * had: the molecule display page: the font size of structure tables and lists.
 */
package com.beldetia.markushsuite.options;

import java.awt.FlowLayout;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbPreferences;

public abstract class AbstractMoleculeDisplayOptionsPanel extends JPanel {

    private static final String PROP_FONT_SIZE = "molecule.display.font.size";
    private static final int DEFAULT_FONT_SIZE = 12;

    private final JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_FONT_SIZE, 8, 32, 1));

    protected AbstractMoleculeDisplayOptionsPanel(PropertyChangeSupport changeSupport) {
        super(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel("Font size of structure tables:"));
        add(fontSizeSpinner);
        fontSizeSpinner.addChangeListener(
                e -> changeSupport.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true));
    }

    public static int getFontSize() {
        return NbPreferences.forModule(AbstractMoleculeDisplayOptionsPanel.class).getInt(PROP_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void load() {
        fontSizeSpinner.setValue(getFontSize());
    }

    public void store() {
        NbPreferences.forModule(AbstractMoleculeDisplayOptionsPanel.class).putInt(PROP_FONT_SIZE, (Integer) fontSizeSpinner.getValue());
    }
}

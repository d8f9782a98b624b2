/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.options), which cannot be
 * had: the Markush options page: whether exemplified structures are checked against their Markush
 * structure.
 */
package com.beldetia.markushsuite.options;

import com.beldetia.markush.hitcoloring.HitColoringController;
import com.beldetia.markush.hitcoloring.HitColoringOptions.ValidationMode;

import java.awt.FlowLayout;
import java.beans.PropertyChangeSupport;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.netbeans.spi.options.OptionsPanelController;

public abstract class AbstractMarkushOptionsPanel extends JPanel {

    private final JCheckBox validationCheckBox =
            new JCheckBox("Check exemplified structures against their Markush structure");

    protected AbstractMarkushOptionsPanel(PropertyChangeSupport changeSupport) {
        super(new FlowLayout(FlowLayout.LEADING));
        add(validationCheckBox);
        validationCheckBox.addActionListener(
                e -> changeSupport.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true));
    }

    public void load() {
        validationCheckBox.setSelected(
                HitColoringController.getCommonOptions().getValidationMode() != ValidationMode.NO_VALIDATION);
    }

    public void store() {
        HitColoringController.getCommonOptions().storeValidationMode(
                validationCheckBox.isSelected() ? ValidationMode.VALIDATION : ValidationMode.NO_VALIDATION);
    }
}

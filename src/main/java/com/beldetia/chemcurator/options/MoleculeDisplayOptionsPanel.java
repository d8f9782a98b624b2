/*
 * Molecule display options panel that adds nothing of its own and hands the change support to its
 * base class.
 */
package com.beldetia.chemcurator.options;

import com.beldetia.markushsuite.options.AbstractMoleculeDisplayOptionsPanel;

import java.beans.PropertyChangeSupport;

public final class MoleculeDisplayOptionsPanel extends AbstractMoleculeDisplayOptionsPanel {

    public MoleculeDisplayOptionsPanel(final PropertyChangeSupport changeSupport) {
        super(changeSupport);
    }

}

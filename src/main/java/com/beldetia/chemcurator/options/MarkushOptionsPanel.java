/*
 * Markush options panel that adds nothing of its own and hands the change support to its base
 * class.
 */
package com.beldetia.chemcurator.options;

import com.beldetia.markushsuite.options.AbstractMarkushOptionsPanel;

import java.beans.PropertyChangeSupport;

public final class MarkushOptionsPanel extends AbstractMarkushOptionsPanel {

    public MarkushOptionsPanel(final PropertyChangeSupport changeSupport) {
        super(changeSupport);
    }

}

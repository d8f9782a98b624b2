/*
 * Adds the user manual entry to the Help menu. All behaviour is inherited from AbstractHelpAction;
 * this class only contributes its registration, menu position and display name.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.markushsuite.action.AbstractHelpAction;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

@ActionID(
        category = "Window",
        id = "com.beldetia.chemcurator.action.HelpAction"
)
@ActionRegistration(
        displayName = "#CTL_HelpAction",
        iconInMenu = false
)
@ActionReference(path = "Menu/Help", position = 133)
@Messages("CTL_HelpAction=Beldetia Curator User Manual")
public final class HelpAction extends AbstractHelpAction {
}

/*
 * Opens the license manager from the Help menu and runs a license check against the new frame.
 */
package com.beldetia.chemcurator.action;

import beldetia.license.LicenseManagerGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

@ActionID(
        category = "Help",
        id = "com.beldetia.chemcurator.action.LicensesAction")
@ActionRegistration(iconInMenu = true,
        displayName = "#CTL_LicensesAction")
@ActionReference(path = "Menu/Help", position = 112)
@Messages("CTL_LicensesAction=Licenses")
public final class LicensesAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent e) {
    final JFrame licenseFrame = LicenseManagerGUI.createFrame();
    // The frame is shown before the check, so the check receives an already visible frame.
    licenseFrame.setVisible(true);
    LicenseManagerGUI.doLicenseCheck(licenseFrame);
  }
}

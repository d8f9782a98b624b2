/*
 * Context-aware action that passes the click to the ExportCookie of the selected object. It is
 * also listed in the restricted action folder of sdf files, so nodes using that folder still offer
 * Export next to Open while Rename, Delete and Create Copy are absent there.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.markushsuite.cookie.ExportCookie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

/**
 * Exports the selected Markush structure or structure list to a file of the user's choice.
 */
@ActionID(category = "File", id = "com.beldetia.chemcurator.action.ExportMarkushAction")
@ActionRegistration(displayName = "#CTL_ExportMarkushAction")
@ActionReferences({
  // Position 400 follows Create Copy at 300.
  @ActionReference(path = "Loaders/text/sdf/Actions", position = 400),
  @ActionReference(path = "Loaders/text/sdf/RestrictedActions", position = 400),
  @ActionReference(path = "Loaders/text/mrv/Actions", position = 400)
})
@Messages("CTL_ExportMarkushAction=Export...")
public final class ExportMarkushAction implements ActionListener {

  private final ExportCookie context;

  public ExportMarkushAction(ExportCookie context) {
    this.context = context;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    context.export();
  }
}

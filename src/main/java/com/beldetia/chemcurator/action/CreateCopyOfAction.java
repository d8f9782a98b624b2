/*
 * Context-aware action on nodes of both structure file types. The platform builds it with the
 * CreateCopyOfCookie taken from the selection, and the click is passed straight to that cookie,
 * which does the copying.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.cookie.CreateCopyOfCookie;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

/**
 * Creates a copy of the selected structure list or Markush structure beside it.
 */
@ActionID(category = "Edit", id = "com.beldetia.chemcurator.action.CreateCopyOfAction")
@ActionRegistration(displayName = "#CTL_CreateCopyOfAction")
@ActionReferences({
  // Position 300 puts it after Open (100) and before Export (400) in the same menus.
  @ActionReference(path = "Loaders/text/sdf/Actions", position = 300),
  @ActionReference(path = "Loaders/text/mrv/Actions", position = 300)
})
@Messages("CTL_CreateCopyOfAction=Create Copy")
public final class CreateCopyOfAction implements ActionListener {

  private final CreateCopyOfCookie context;

  public CreateCopyOfAction(CreateCopyOfCookie context) {
    this.context = context;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    context.createCopyOf();
  }
}

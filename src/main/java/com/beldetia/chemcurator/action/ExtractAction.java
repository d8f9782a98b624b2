/*
 * Adds "Extract from Document..." to the actions of text/sdf loaders. When invoked, it passes the
 * table model holder it was built with, unchanged, to ExtractorWizard.execute.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.wizard.extractor.ExtractorWizard;
import com.beldetia.markushsuite.model.TableModelHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

@ActionID(category = "Edit", id = "com.beldetia.chemcurator.action.ExtractAction")
@ActionRegistration(displayName = "#CTL_ExtractAction")
@ActionReference(path = "Loaders/text/sdf/Actions", position = 200)
@Messages("CTL_ExtractAction=Extract from Document...")
public class ExtractAction implements ActionListener {

  /**
   * Supplied through the action's context lookup; the wizard does all the work on it.
   */
  private final TableModelHolder context;

  public ExtractAction(TableModelHolder context) {
    this.context = context;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ExtractorWizard.execute(context);
  }
  
}

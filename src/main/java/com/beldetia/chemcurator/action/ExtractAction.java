package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.wizard.extractor.ExtractorWizard;
import com.beldetia.markushsuite.model.TableModelHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the extractor wizard for the table model holder given at construction.
 */
public class ExtractAction implements ActionListener {

  private final TableModelHolder context;

  public ExtractAction(TableModelHolder context) {
    this.context = context;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ExtractorWizard.execute(context);
  }
  
}

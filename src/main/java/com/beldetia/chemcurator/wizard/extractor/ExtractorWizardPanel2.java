/*
 * Wraps ExtractorVisualPanel2 as a wizard step that is always valid and can finish the wizard.
 * storeSettings puts the sketched query under ExtractorWizard.FILTER_QUERY_PROPERTY for the wizard
 * to read. The visual panel is built on first use, so initialQuery only matters for the first
 * getComponent call.
 */
package com.beldetia.chemcurator.wizard.extractor;

import beldetia.struc.Molecule;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Controller for the second step: the query structure of the substructure or similarity filter.
 */
public class ExtractorWizardPanel2 implements WizardDescriptor.FinishablePanel<WizardDescriptor> {

    private final Molecule initialQuery;
    private ExtractorVisualPanel2 component;

    /**
     * @param initialQuery the structure shown in the sketcher at first; may be null
     */
    public ExtractorWizardPanel2(Molecule initialQuery) {
        this.initialQuery = initialQuery;
    }

    @Override
    public ExtractorVisualPanel2 getComponent() {
        if (component == null) {
            component = new ExtractorVisualPanel2(initialQuery);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        // Nothing here rejects a query, so Finish is never disabled by this step.
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        // getComponent() is called instead of reading the field, so storing works even if the
        // panel was never created.
        wiz.putProperty(ExtractorWizard.FILTER_QUERY_PROPERTY, getComponent().getQuery());
    }

    @Override
    public boolean isFinishPanel() {
        return true;
    }
}

/*
 * First wizard step: it holds the chosen structure filter mode, creates its ExtractorVisualPanel1
 * on demand, and notifies change listeners when the mode changes. The visual panel writes mode
 * changes in through setStructureFilterMode. storeSettings saves the page's options and the mode
 * into the wizard properties that ExtractorWizard.instantiate reads.
 */
package com.beldetia.chemcurator.wizard.extractor;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

public class ExtractorWizardPanel1 implements WizardDescriptor.FinishablePanel<WizardDescriptor> {
    
    public static enum StructureFilterMode {
        NONE, SUBSTRUCTURE, SIMILARITY;
    }
    
    private ExtractorVisualPanel1 component;
    /**
     * Starts from the constructor argument; the visual panel reads it to preselect a radio button.
     */
    private StructureFilterMode structureFilterMode;
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    
    public ExtractorWizardPanel1() {
        this(StructureFilterMode.NONE);
    }
    
    public ExtractorWizardPanel1(StructureFilterMode mode) {
        this.structureFilterMode = mode;
    }

    // The visual component is created lazily on first request.
    @Override
    public ExtractorVisualPanel1 getComponent() {
        if (component == null) {
            component = new ExtractorVisualPanel1(this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override 
    public boolean isValid() {
        // Any combination of inputs is accepted, so this step never blocks Next or Finish.
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        // getComponent creates the page first if it does not exist yet.
        wiz.putProperty(ExtractorWizard.BASIC_OPTIONS_PROPERTY, getComponent().getBasicExtractorOptions());
        wiz.putProperty(ExtractorWizard.FILTER_MODE, structureFilterMode);
    }

    @Override
    public boolean isFinishPanel() {
        // Finish is offered on this step only when no structure filter is chosen.
        return !isStructureFilterEnabled();
    }

    
    boolean isStructureFilterEnabled() {
        return structureFilterMode != StructureFilterMode.NONE;
    }
    
    public StructureFilterMode getStructureFilterMode() {
        return structureFilterMode;
    }
    
    void setStructureFilterMode(StructureFilterMode mode) {
        // Fires only on a real change, e.g. NONE to SIMILARITY, not when the visual panel writes
        // back the current mode.
        if (this.structureFilterMode != mode) {
            this.structureFilterMode = mode;
            changeSupport.fireChange();
        }
    }    
    
}

/*
 * Base of the new-project wizards. One list is handed to BasicWizardIterator at construction and
 * also kept here, so refilling it in initialize changes the panels the iterator walks. Each
 * initialize rebuilds the panels from createPanels and tags every JComponent panel with its index
 * and the step names, which the wizard shows in its content pane.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.markushsuite.wizard.BasicWizardIterator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.openide.WizardDescriptor;

/**
 * The base of the new-project wizards: the panels come from createPanels(), the step names from
 * createSteps(), and instantiate() reads the values through getWizardDescriptor().
 */
public abstract class AbstractProjectWizardIterator extends BasicWizardIterator {

    private final List<WizardDescriptor.Panel<WizardDescriptor>> panels;

    protected AbstractProjectWizardIterator() {
        this(new ArrayList<>());
    }

    private AbstractProjectWizardIterator(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        // The superclass and the field must share this one list instance, or the refill in
        // initialize would not reach the iterator.
        super(panels);
        this.panels = panels;
    }

    protected abstract List<WizardDescriptor.Panel<WizardDescriptor>> createPanels();

    protected abstract String[] createSteps();

    public WizardDescriptor getWizardDescriptor() {
        return getWizardDesicriptor();
    }

    /**
     * Creates the panels anew and shows the step names beside them.
     */
    @Override
    public void initialize(WizardDescriptor wiz) {
        super.initialize(wiz);
        panels.clear();
        panels.addAll(createPanels());
        String[] steps = createSteps();
        // Steps pair with panels by index, e.g. the third panel gets selected index 2 and the full
        // step array; non-JComponent panels get no tags.
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
            }
        }
    }
}

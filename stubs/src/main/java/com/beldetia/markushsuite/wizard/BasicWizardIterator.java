/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.wizard), which cannot be
 * had: a wizard iterator over a fixed list of panels.
 */
package com.beldetia.markushsuite.wizard;

import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

public abstract class BasicWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    private final List<WizardDescriptor.Panel<WizardDescriptor>> panels;
    private WizardDescriptor wizardDescriptor;
    private int index;

    protected BasicWizardIterator(List<WizardDescriptor.Panel<WizardDescriptor>> panels) {
        this.panels = panels;
    }

    /**
     * The descriptor the iterator was initialized with.
     */
    protected WizardDescriptor getWizardDesicriptor() {
        return wizardDescriptor;
    }

    @Override
    public void initialize(WizardDescriptor wizard) {
        this.wizardDescriptor = wizard;
        index = 0;
    }

    @Override
    public void uninitialize(WizardDescriptor wizard) {
        this.wizardDescriptor = null;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        return panels.get(index);
    }

    @Override
    public String name() {
        return (index + 1) + ". from " + panels.size();
    }

    @Override
    public boolean hasNext() {
        return index < panels.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
}

/*
 * Builds the first wizard page, where the user sets optional minimum and maximum molecular mass
 * limits and picks a structure filter mode of none, substructure or similarity, with a similarity
 * threshold. The page is bound to an ExtractorWizardPanel1. On construction it reads that step's
 * mode to preselect a radio button. Every change on the check boxes or radio buttons runs
 * updateDependentFields, which writes the selected mode back into the step and enables only the
 * spinners that apply. getBasicExtractorOptions later turns the inputs into a fresh
 * StructureExtractorOptions, which the step stores in the wizard.
 */
package com.beldetia.chemcurator.wizard.extractor;

import com.beldetia.markushsuite.document.model.StructureExtractorOptions;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JSpinner;

public final class ExtractorVisualPanel1 extends JPanel {

    /**
     * Tool tip texts that initComponents sets on the two mass check boxes.
     */
    private static final String MINIMUM_MASS_HELP = "Compounds having molecular mass under the given value will be filtered out.";
    private static final String MAXIMUM_MASS_HELP = "Compounds having molecular mass above the given value will be filtered out.";
    /**
     * Start values that the constructor pushes into the spinners, overriding the models set up in
     * initComponents; the threshold default of 0.50 replaces the threshold model's initial value
     * of 1.0.
     */
    private static final int DEFAULT_MIN_MASS = 0;
    private static final int DEFAULT_MAX_MASS = 500;
    private static final double DEFAULT_SIMILARITY_THRESHOLD = 0.50;
    
    /**
     * Wizard step that owns this page; it supplies the starting filter mode and receives every
     * mode change made here.
     */
    private final ExtractorWizardPanel1 wizPanel;

    public ExtractorVisualPanel1(final ExtractorWizardPanel1 wizPanel) {
        // Must run first, because it creates every Swing field that the rest of the constructor
        // configures; any code moved above it would hit null fields.
        initComponents();
        
        this.wizPanel = wizPanel;
        
        minimumMassSpinner.setValue(DEFAULT_MIN_MASS);
        maximumMassSpinner.setValue(DEFAULT_MAX_MASS);
        // The threshold spinner uses a SpinnerNumberModel, for which JSpinner supplies a
        // JSpinner.NumberEditor, so this cast holds only while that model type is kept.
        final JSpinner.NumberEditor thresholdEditor = (JSpinner.NumberEditor) thresholdSpinner.getEditor();
        // Makes the threshold show and parse with a period as the decimal separator whatever the
        // default locale, e.g. 0.5 rather than 0,5.
        thresholdEditor.getFormat().setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        thresholdSpinner.setValue(DEFAULT_SIMILARITY_THRESHOLD);
        
        // Listeners are attached before the initial radio selection below, so that selection
        // already runs through updateDependentFields.
        minimumMassCheckBox.addChangeListener(e -> updateDependentFields());
        maximumMassCheckBox.addChangeListener(e -> updateDependentFields());
        noStructureFilter.addChangeListener(e -> updateDependentFields());
        similarityFilter.addChangeListener(e -> updateDependentFields());
        substructureFilter.addChangeListener(e -> updateDependentFields());
        
        // Syncs the radio buttons with the step's mode, which is SUBSTRUCTURE when the wizard was
        // started on a Markush object; NONE and any other value fall to the default branch.
        switch(wizPanel.getStructureFilterMode()) {
            case SUBSTRUCTURE:
                substructureFilter.setSelected(true);
                break;
            case SIMILARITY:
                similarityFilter.setSelected(true);
                break;
            default:
                noStructureFilter.setSelected(true);
        }
        
        // This explicit call covers the case where no listener fired, e.g. mode NONE with None
        // already selected by initComponents, so the spinners' enabled state is still set.
        updateDependentFields();
    }
    
    /**
     * Keeps the spinners' enabled state and the step's filter mode in line with the controls. A
     * mass spinner is enabled only while its check box is ticked, and the threshold spinner only
     * while similarity is selected. If none of the three radio buttons is selected, the mode is
     * left as it was. setStructureFilterMode ignores writes of the current mode, so repeated calls
     * fire no extra changes.
     */
    private void updateDependentFields() {
        minimumMassSpinner.setEnabled(minimumMassCheckBox.isSelected());
        maximumMassSpinner.setEnabled(maximumMassCheckBox.isSelected());
        if (substructureFilter.isSelected()) {
            wizPanel.setStructureFilterMode(ExtractorWizardPanel1.StructureFilterMode.SUBSTRUCTURE);
        } else if(similarityFilter.isSelected()) {
            wizPanel.setStructureFilterMode(ExtractorWizardPanel1.StructureFilterMode.SIMILARITY);
        } else if(noStructureFilter.isSelected()) {
            wizPanel.setStructureFilterMode(ExtractorWizardPanel1.StructureFilterMode.NONE);
        }
        thresholdSpinner.setEnabled(similarityFilter.isSelected());
    }
    
    /**
     * Used by ExtractorWizard as this page's label in the wizard's step list.
     */
    @Override
    public String getName() {
        return "Extraction Options";
    }
    
    /**
     * Builds a new options object from the current controls on each call;
     * ExtractorWizardPanel1.storeSettings calls it. A mass limit is set only while its check box
     * is ticked. For example, ticking only the maximum box with 500 sets a maximum of 500 and
     * leaves the minimum unset. The threshold is set only when the step's mode is SIMILARITY.
     */
    public StructureExtractorOptions getBasicExtractorOptions() {
        final StructureExtractorOptions opts = new StructureExtractorOptions();
        
        if (minimumMassSpinner.isEnabled() && minimumMassCheckBox.isSelected()) {
            // The mass spinners keep the default integer SpinnerNumberModel and received Integer
            // values in the constructor, hence the Integer cast.
            opts.setMinimumMass((Integer)minimumMassSpinner.getValue());
        }
        if (maximumMassCheckBox.isEnabled() && maximumMassCheckBox.isSelected()) {
            opts.setMaximumMass((Integer)maximumMassSpinner.getValue());
        }
        if (wizPanel.getStructureFilterMode() == ExtractorWizardPanel1.StructureFilterMode.SIMILARITY) {
            // The threshold model was built from double values, so its value is a Double.
            opts.setSimilarityThreshold((Double)thresholdSpinner.getValue());
        }
        
        return opts;
    }
    

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        structureFilterGroup = new javax.swing.ButtonGroup();
        filteringOptionsPanel = new javax.swing.JPanel();
        noStructureFilter = new javax.swing.JRadioButton();
        substructureFilter = new javax.swing.JRadioButton();
        similarityFilter = new javax.swing.JRadioButton();
        thresholdSpinner = new javax.swing.JSpinner();
        mainOptionsPanel = new javax.swing.JPanel();
        maximumMassCheckBox = new javax.swing.JCheckBox();
        minimumMassCheckBox = new javax.swing.JCheckBox();
        minimumMassSpinner = new javax.swing.JSpinner();
        maximumMassSpinner = new javax.swing.JSpinner();

        setPreferredSize(new java.awt.Dimension(500, 325));

        filteringOptionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(ExtractorVisualPanel1.class, "ExtractorVisualPanel1.filteringOptionsPanel.border.title"))); // NOI18N
        filteringOptionsPanel.setName(""); // NOI18N

        structureFilterGroup.add(noStructureFilter);
        // None is the designed default; the constructor replaces it when the step's mode says
        // otherwise.
        noStructureFilter.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(noStructureFilter, "None");

        structureFilterGroup.add(substructureFilter);
        org.openide.awt.Mnemonics.setLocalizedText(substructureFilter, "Substructure");

        structureFilterGroup.add(similarityFilter);
        org.openide.awt.Mnemonics.setLocalizedText(similarityFilter, org.openide.util.NbBundle.getMessage(ExtractorVisualPanel1.class, "ExtractorVisualPanel1.similarityFilter.text")); // NOI18N

        // Threshold ranges from 0.0 to 1.0 in steps of 0.1, starting at 1.0. The constructor
        // resets it to 0.50, so one click up gives 0.6.
        thresholdSpinner.setModel(new javax.swing.SpinnerNumberModel(1.0d, 0.0d, 1.0d, 0.1d));
        thresholdSpinner.setPreferredSize(new java.awt.Dimension(60, 23));

        javax.swing.GroupLayout filteringOptionsPanelLayout = new javax.swing.GroupLayout(filteringOptionsPanel);
        filteringOptionsPanel.setLayout(filteringOptionsPanelLayout);
        filteringOptionsPanelLayout.setHorizontalGroup(
            filteringOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filteringOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(noStructureFilter)
                .addGap(18, 18, 18)
                .addComponent(substructureFilter)
                .addGap(18, 18, 18)
                .addComponent(similarityFilter)
                .addGap(18, 18, 18)
                .addComponent(thresholdSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        filteringOptionsPanelLayout.setVerticalGroup(
            filteringOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filteringOptionsPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(filteringOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(noStructureFilter)
                    .addComponent(substructureFilter, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(similarityFilter)
                    .addComponent(thresholdSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4))
        );

        mainOptionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(ExtractorVisualPanel1.class, "ExtractorVisualPanel1.mainOptionsPanel.border.title"))); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(maximumMassCheckBox, org.openide.util.NbBundle.getMessage(ExtractorVisualPanel1.class, "ExtractorVisualPanel1.maximumMassCheckBox.text")); // NOI18N
        maximumMassCheckBox.setToolTipText(MAXIMUM_MASS_HELP);
        maximumMassCheckBox.setMaximumSize(new java.awt.Dimension(150, 25));
        maximumMassCheckBox.setMinimumSize(new java.awt.Dimension(150, 25));
        maximumMassCheckBox.setPreferredSize(new java.awt.Dimension(150, 27));

        org.openide.awt.Mnemonics.setLocalizedText(minimumMassCheckBox, org.openide.util.NbBundle.getMessage(ExtractorVisualPanel1.class, "ExtractorVisualPanel1.minimumMassCheckBox.text")); // NOI18N
        minimumMassCheckBox.setToolTipText(MINIMUM_MASS_HELP);
        minimumMassCheckBox.setMaximumSize(new java.awt.Dimension(150, 25));
        minimumMassCheckBox.setMinimumSize(new java.awt.Dimension(150, 25));
        minimumMassCheckBox.setPreferredSize(new java.awt.Dimension(150, 27));

        minimumMassSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        minimumMassSpinner.setPreferredSize(new java.awt.Dimension(60, 23));

        maximumMassSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        maximumMassSpinner.setPreferredSize(new java.awt.Dimension(60, 23));

        javax.swing.GroupLayout mainOptionsPanelLayout = new javax.swing.GroupLayout(mainOptionsPanel);
        mainOptionsPanel.setLayout(mainOptionsPanelLayout);
        mainOptionsPanelLayout.setHorizontalGroup(
            mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainOptionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(minimumMassCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(maximumMassCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(minimumMassSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(maximumMassSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        mainOptionsPanelLayout.setVerticalGroup(
            mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainOptionsPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(minimumMassCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(minimumMassSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainOptionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(maximumMassSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(maximumMassCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        // The page stacks the mass options panel above the filter panel, both stretched to the
        // full width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mainOptionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(filteringOptionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        // The trailing gap of at least 95 can grow, which keeps both panels at the top when the
        // page is taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(mainOptionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(filteringOptionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(95, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel filteringOptionsPanel;
    private javax.swing.JPanel mainOptionsPanel;
    private javax.swing.JCheckBox maximumMassCheckBox;
    private javax.swing.JSpinner maximumMassSpinner;
    private javax.swing.JCheckBox minimumMassCheckBox;
    private javax.swing.JSpinner minimumMassSpinner;
    private javax.swing.JRadioButton noStructureFilter;
    private javax.swing.JRadioButton similarityFilter;
    /**
     * Makes the three filter radio buttons mutually exclusive.
     */
    private javax.swing.ButtonGroup structureFilterGroup;
    private javax.swing.JRadioButton substructureFilter;
    private javax.swing.JSpinner thresholdSpinner;
    // End of variables declaration//GEN-END:variables
}

/*
 * Second wizard page: a sketch pane, configured from a bundled customization file, in which the
 * user draws or edits the query structure for the substructure or similarity filter. The wizard
 * passes in the starting molecule, which is null for holders that are not Markush objects, and
 * getQuery reads the structure back from the pane.
 */
package com.beldetia.chemcurator.wizard.extractor;

import beldetia.marvin.beans.MSketchPane;
import beldetia.struc.Molecule;

import com.beldetia.markush.gui.util.UserSettingsUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public final class ExtractorVisualPanel2 extends JPanel {
    
    /**
     * Resolved next to this class on the class path; if the file is absent, getResource returns
     * null and toString fails while the class initializes.
     */
    private static final String CUSTOMIZATION_URL =
            ExtractorVisualPanel2.class.getResource("customization.xml").toString();
    
    private final MSketchPane sketchPane;
    
    public ExtractorVisualPanel2(Molecule queryMol) {
        initComponents();
        
        sketchPane = new MSketchPane(UserSettingsUtils.newInstance(CUSTOMIZATION_URL));
        sketchPane.setPreferredSize(new Dimension(250, 350));
        // Draws at three quarters of the pane's default scale.
        sketchPane.setScale(0.75 * MSketchPane.getDefaultScale());
        sketchPane.setMol(queryMol);
        add(sketchPane, BorderLayout.CENTER);
        
    }

    @Override
    public String getName() {
        return "Structure Filter (optional)";
    }
    
    public Molecule getQuery() {
        // Reads the molecule from the sketch pane rather than keeping the constructor argument.
        return sketchPane.getMol();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        setPreferredSize(new java.awt.Dimension(500, 325));
        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents
}

/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.document.model), which
 * cannot be had: takes copies of the structures of a document that pass the options' filters.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.struc.Molecule;

import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.markushsuite.monitoring.NetBeansProgressMonitor;

import java.util.ArrayList;
import java.util.List;

public class StructureExtractor {

    public static final String SIMILARITY_SCORE_PROPERTY = "Similarity score";

    private final DocumentModel documentModel;
    private final StructureExtractorOptions options;
    private final List<Molecule> molecules = new ArrayList<>();
    private NetBeansProgressMonitor progressMonitor;

    public StructureExtractor(DocumentModel documentModel, StructureExtractorOptions options) {
        this.documentModel = documentModel;
        this.options = options;
    }

    public void setProgressMonitor(NetBeansProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * Runs on the calling thread. A structure taken with a similarity query gets its score as the
     * "Similarity score" property.
     */
    public void run() {
        molecules.clear();
        List<Molecule> structures = new ArrayList<>(documentModel.getStructureMap().keySet());
        if (progressMonitor != null) {
            progressMonitor.start("Extracting structures", structures.size());
        }
        try {
            for (int i = 0; i < structures.size(); i++) {
                Molecule mol = structures.get(i);
                if (passesMassLimits(mol) && passesSubstructureFilter(mol)) {
                    Molecule copy = mol.clone();
                    if (options.getSimilarityQuery() == null) {
                        molecules.add(copy);
                    } else {
                        double score = MoleculeUtils.similarity(options.getSimilarityQuery(), mol);
                        if (score >= options.getSimilarityThreshold()) {
                            copy.setPropertyObject(SIMILARITY_SCORE_PROPERTY, Math.round(score * 1000) / 1000.0);
                            molecules.add(copy);
                        }
                    }
                }
                if (progressMonitor != null) {
                    progressMonitor.progress(i + 1);
                }
            }
        } finally {
            if (progressMonitor != null) {
                progressMonitor.finish();
            }
        }
    }

    public List<Molecule> getMolecules() {
        return new ArrayList<>(molecules);
    }

    private boolean passesMassLimits(Molecule mol) {
        double mass = mol.getMass();
        return (options.getMinimumMass() == null || mass >= options.getMinimumMass())
                && (options.getMaximumMass() == null || mass <= options.getMaximumMass());
    }

    private boolean passesSubstructureFilter(Molecule mol) {
        return options.getSubstructureQuery() == null || MoleculeUtils.isSubstructure(options.getSubstructureQuery(), mol);
    }
}

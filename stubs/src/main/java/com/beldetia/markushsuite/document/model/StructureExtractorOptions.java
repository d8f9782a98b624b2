/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.document.model), which
 * cannot be had: which structures of a document an extraction takes.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.struc.Molecule;

public class StructureExtractorOptions {

    private static final double DEFAULT_SIMILARITY_THRESHOLD = 0.5;

    private Integer minimumMass;
    private Integer maximumMass;
    private double similarityThreshold = DEFAULT_SIMILARITY_THRESHOLD;
    private Molecule substructureQuery;
    private Molecule similarityQuery;

    public Integer getMinimumMass() {
        return minimumMass;
    }

    /**
     * @param minimumMass lighter structures are left out; null for no limit
     */
    public void setMinimumMass(Integer minimumMass) {
        this.minimumMass = minimumMass;
    }

    public Integer getMaximumMass() {
        return maximumMass;
    }

    /**
     * @param maximumMass heavier structures are left out; null for no limit
     */
    public void setMaximumMass(Integer maximumMass) {
        this.maximumMass = maximumMass;
    }

    public double getSimilarityThreshold() {
        return similarityThreshold;
    }

    public void setSimilarityThreshold(double similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
    }

    public Molecule getSubstructureQuery() {
        return substructureQuery;
    }

    /**
     * Only structures that hold the query are taken.
     */
    public void setSubstructureFiltering(Molecule query) {
        this.substructureQuery = query;
    }

    public Molecule getSimilarityQuery() {
        return similarityQuery;
    }

    /**
     * Only structures at least as similar to the query as the threshold are taken.
     */
    public void setSimilarityFiltering(Molecule query) {
        this.similarityQuery = query;
    }
}

/*
 * Stand-in for the maker's Markush document library (com.beldetia.markush.document), which cannot
 * be had: links structures to where they occur in the document of a context (a project).
 */
package com.beldetia.markush.document;

import beldetia.struc.Molecule;

import java.util.Collection;

public interface ReferenceProvider {

    boolean isDocumentLoaded(String context);

    /**
     * Shows the context's document so the user can pick the occurrence the client links to.
     */
    void startLinking(String context, ReferenceLinkingSupport client);

    /**
     * Sets the reference of each molecule found in the context's document.
     */
    void linkMolecules(String context, Collection<Molecule> molecules);
}

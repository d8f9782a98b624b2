/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.document.model), which
 * cannot be had: an annotated HTML document and the structures marked in it. Each distinct
 * structure maps to the references of its occurrences, in document order.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

public class DocumentModel {

    private Document html;
    private Map<Molecule, List<String>> structureMap;
    private String contextKey;

    DocumentModel(Document html, Map<Molecule, List<String>> structureMap) {
        this.html = html;
        this.structureMap = structureMap;
    }

    /**
     * The parsed document; the elements of structures carry the smiles attribute.
     */
    public synchronized Document getHtml() {
        return html;
    }

    public synchronized Map<Molecule, List<String>> getStructureMap() {
        return structureMap;
    }

    /**
     * Takes over the document after an edit and finds its structures again.
     */
    public synchronized void setHtml(Document html) {
        this.html = html;
        this.structureMap = CuratorDocumentOpener.findStructures(html, null);
    }

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }
}

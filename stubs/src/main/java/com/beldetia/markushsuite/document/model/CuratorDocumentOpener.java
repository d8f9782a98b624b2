/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.document.model), which
 * cannot be had: reads an annotated HTML document and the structures marked in it (elements with
 * the smiles attribute, their data-name and data-source attributes).
 */
package com.beldetia.markushsuite.document.model;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.markushsuite.monitoring.NetBeansProgressMonitor;
import com.beldetia.search.DuplicateChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class CuratorDocumentOpener {

    public static final String ORIGINAL_NAME_PROPERTY = "Original name";
    public static final String SOURCE_PROPERTY = "Source";
    private static final String SMILES_ATTR = "smiles";
    private static final String REFERENCE_PREFIX = "structure-";

    private CuratorDocumentOpener() {
    }

    public static DocumentModel openDocument(File file, NetBeansProgressMonitor progressMonitor) throws IOException {
        Document html = Jsoup.parse(file, "UTF-8");
        return new DocumentModel(html, findStructures(html, progressMonitor));
    }

    /**
     * The reference of an occurrence is its element's id, or "structure-n" for the n-th marked
     * element without one. Unreadable structures are left out.
     */
    static Map<Molecule, List<String>> findStructures(Document html, NetBeansProgressMonitor progressMonitor) {
        Elements elements = html.getElementsByAttribute(SMILES_ATTR);
        if (progressMonitor != null) {
            progressMonitor.start("Opening document", elements.size());
        }
        Map<Molecule, List<String>> structureMap = new LinkedHashMap<>();
        try {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String reference = StringUtils.defaultIfBlank(element.id(), REFERENCE_PREFIX + (i + 1));
                try {
                    Molecule mol = toMolecule(element);
                    Molecule key = structureMap.keySet().stream()
                            .filter(other -> DuplicateChecker.areDuplicates(other, mol))
                            .findFirst().orElse(mol);
                    structureMap.computeIfAbsent(key, k -> new ArrayList<>()).add(reference);
                } catch (IOException e) {
                    // not a structure: left out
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
        return structureMap;
    }

    private static Molecule toMolecule(Element element) throws IOException {
        Molecule mol = MolImporter.importMol(element.attr(SMILES_ATTR));
        String name = StringUtils.defaultIfBlank(element.attr("data-name"), element.text());
        mol.setName(name);
        mol.setPropertyObject(ORIGINAL_NAME_PROPERTY, name);
        if (element.hasAttr("data-source")) {
            mol.setPropertyObject(SOURCE_PROPERTY, element.attr("data-source"));
        }
        return mol;
    }
}

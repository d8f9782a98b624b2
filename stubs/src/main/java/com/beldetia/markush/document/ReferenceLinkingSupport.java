/*
 * Stand-in for the maker's Markush document library (com.beldetia.markush.document), which cannot
 * be had: a view that receives the document occurrence the user picked while linking.
 */
package com.beldetia.markush.document;

public interface ReferenceLinkingSupport {

    /**
     * @param reference the reference of the picked occurrence in the document
     */
    void referenceSelected(String reference);
}

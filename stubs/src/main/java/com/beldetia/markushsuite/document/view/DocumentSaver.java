/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.document.view), which cannot
 * be had: writes a document the viewer has changed.
 */
package com.beldetia.markushsuite.document.view;

import java.io.File;

public interface DocumentSaver {

    void save(File file, String content);
}

/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.view), which cannot be had:
 * a window whose structures a document viewer of the same context shows as listed.
 */
package com.beldetia.markushsuite.view;

import com.beldetia.markushsuite.document.view.DocumentViewer;

public interface DocumentViewerRegisterSupport {

    String getContextKey();

    void registerViewer(DocumentViewer documentViewer);

    void unregisterViewer(DocumentViewer documentViewer);
}

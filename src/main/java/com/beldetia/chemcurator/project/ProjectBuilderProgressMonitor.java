/*
 * Listener for document annotation progress with empty defaults, so implementers override only the
 * callbacks they need.
 */
package com.beldetia.chemcurator.project;

import beldetia.naming.document.annotate.DocumentAnnotator;

public interface ProjectBuilderProgressMonitor extends DocumentAnnotator.Listener {

    public default void progress(DocumentAnnotator.ProgressInfo pi) {
    }

    public default void setDisplayName(String displayName) {
    }

    public default void finish() {
    }

}

/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.cookie), which cannot be
 * had: the cookie of nodes whose content can be exported to a file.
 */
package com.beldetia.markushsuite.cookie;

import org.openide.nodes.Node;

public interface ExportCookie extends Node.Cookie {

    void export();
}

package com.beldetia.chemcurator.cookie;

import org.openide.nodes.Node;

/**
 * This cookie should be covered by providers of Documents to support the
 * "Create copy of" action.
 */
public interface CreateCopyOfCookie extends Node.Cookie {

    /**
     * This is called when the user clicks on the "Create copy of..." button,
     * opening a GUI to chose the target path.
     */
    public void createCopyOf();

}

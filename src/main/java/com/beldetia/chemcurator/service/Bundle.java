/*
 * Looks up the link message and link title texts by key through NetBeans NbBundle resources for
 * this package.
 */
package com.beldetia.chemcurator.service;

import org.openide.util.NbBundle;

class Bundle {
    static String linkMessage() {
        return NbBundle.getMessage(Bundle.class, "linkMessage");
    }
    static String linkTitle() {
        return NbBundle.getMessage(Bundle.class, "linkTitle");
    }
    private Bundle() {
    }
}

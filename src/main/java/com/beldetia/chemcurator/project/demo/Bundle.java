/*
 * Looks up the localized demo project display name from this package's resource bundle through
 * NbBundle.
 */
package com.beldetia.chemcurator.project.demo;

import org.openide.util.NbBundle;

class Bundle {
    static String DemoProject_displayName() {
        return NbBundle.getMessage(Bundle.class, "DemoProject_displayName");
    }

    private Bundle() {
    }
}

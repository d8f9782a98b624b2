/*
 * Static lookups of localized strings from this package's resource bundle through NbBundle, one
 * method per key. Any arguments are substituted into the message's placeholders in the order
 * given. The private constructor keeps the class from being instantiated.
 */
package com.beldetia.chemcurator.project.sharing;

import org.openide.util.NbBundle;

class Bundle {

    static String MSG_authenticationFailed() {
        return NbBundle.getMessage(Bundle.class, "MSG_authenticationFailed");
    }

    static String MSG_sharingDisabled() {
        return NbBundle.getMessage(Bundle.class, "MSG_sharingDisabled");
    }

    static String MSG_successfullSharing(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "MSG_successfullSharing", arg0);
    }

    /**
     * The first argument is the product name the server reported and the second is the expected
     * one, as ProjectSharingClient.checkService passes them.
     */
    static String MSG_unsupportedService(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "MSG_unsupportedService", arg0, arg1);
    }

    static String MSG_unsupportedServiceVersion(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "MSG_unsupportedServiceVersion", arg0, arg1);
    }

    /**
     * Takes the server URL and the cause's message, as built by ProjectSharingClient's
     * WrappedException.
     */
    static String MSG_wrappedException(Object arg0, Object arg1) {
        return NbBundle.getMessage(Bundle.class, "MSG_wrappedException", arg0, arg1);
    }

    static String ProjectSharing_displayName() {
        return NbBundle.getMessage(Bundle.class, "ProjectSharing_displayName");
    }

    static String TTL_sharingDisabled() {
        return NbBundle.getMessage(Bundle.class, "TTL_sharingDisabled");
    }

    static String TTL_successfullSharing() {
        return NbBundle.getMessage(Bundle.class, "TTL_successfullSharing");
    }

    private Bundle() {
    }
}

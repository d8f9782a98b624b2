/*
 * Static accessors that each look up one localized message for the project delete and rename
 * dialogs in this package's NbBundle resource. Any argument is substituted into that message's
 * placeholder. The private constructor stops the class from being instantiated.
 */
package com.beldetia.chemcurator.project;

import org.openide.util.NbBundle;

class Bundle {

    static String deleteMessage(Object project_name) {
        return NbBundle.getMessage(Bundle.class, "deleteMessage", project_name);
    }

    static String deleteTitle() {
        return NbBundle.getMessage(Bundle.class, "deleteTitle");
    }

    static String multipleDeleteMessage(Object number_of_projects) {
        return NbBundle.getMessage(Bundle.class, "multipleDeleteMessage", number_of_projects);
    }

    static String renameFailedCantWrite(Object folder_name) {
        return NbBundle.getMessage(Bundle.class, "renameFailedCantWrite", folder_name);
    }

    static String renameFailedExistingProject(Object folder_name) {
        return NbBundle.getMessage(Bundle.class, "renameFailedExistingProject", folder_name);
    }

    static String renameFailedTitle() {
        return NbBundle.getMessage(Bundle.class, "renameFailedTitle");
    }

    static String renameLabel() {
        return NbBundle.getMessage(Bundle.class, "renameLabel");
    }

    static String renameTitle() {
        return NbBundle.getMessage(Bundle.class, "renameTitle");
    }

    private Bundle() {
    }
}

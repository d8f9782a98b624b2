/*
 * A checked exception for project sharing failures, whose four constructors pass through to those
 * of Exception.
 */
package com.beldetia.chemcurator.project.sharing;

public class ProjectSharingException extends Exception {

    public ProjectSharingException() {
        super();
    }

    public ProjectSharingException(String message) {
        super(message);
    }

    public ProjectSharingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProjectSharingException(Throwable cause) {
        super(cause);
    }

}

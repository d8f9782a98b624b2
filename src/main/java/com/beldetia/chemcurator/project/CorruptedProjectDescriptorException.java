/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.beldetia.chemcurator.project;

public class CorruptedProjectDescriptorException extends RuntimeException {
    public CorruptedProjectDescriptorException() {
    }

    public CorruptedProjectDescriptorException(String message) {
        super(message);
    }

    public CorruptedProjectDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }

    public CorruptedProjectDescriptorException(Throwable cause) {
        super(cause);
    }
    
}

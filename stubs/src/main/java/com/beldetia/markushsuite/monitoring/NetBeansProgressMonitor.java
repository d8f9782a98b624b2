/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.monitoring), which cannot be
 * had: long work reported in the platform's progress bar.
 */
package com.beldetia.markushsuite.monitoring;

import org.netbeans.api.progress.ProgressHandle;

public class NetBeansProgressMonitor {

    private ProgressHandle handle;

    /**
     * Shows the progress bar for work of the given number of steps.
     */
    public void start(String displayName, int steps) {
        handle = ProgressHandle.createHandle(displayName);
        handle.start(Math.max(steps, 1));
    }

    public void progress(int stepsDone) {
        if (handle != null) {
            handle.progress(stepsDone);
        }
    }

    public void finish() {
        if (handle != null) {
            handle.finish();
            handle = null;
        }
    }
}

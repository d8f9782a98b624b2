/*
 * Shows annotation progress with a progress handle that the constructor starts. The handle stays
 * indeterminate until the first progress event switches it to a 0–100 scale. A value of 100 or
 * more puts it back to indeterminate, and finish must be called to end it.
 */
package com.beldetia.chemcurator.project;

import beldetia.naming.document.annotate.DocumentAnnotator;

import org.netbeans.api.progress.ProgressHandle;

public class ProjectBuilderProgressMonitorImpl implements ProjectBuilderProgressMonitor {

    ProgressHandle progr;
    boolean determinate = false;

    public ProjectBuilderProgressMonitorImpl(String msg) {
        this.progr = ProgressHandle.createHandle(msg);
        // A 100 ms initial delay keeps the indicator hidden for tasks that end quickly.
        this.progr.setInitialDelay(100);
        this.progr.start();
    }

    @Override
    public void progress(DocumentAnnotator.ProgressInfo pi) {
        if (!determinate) {
            this.progr.switchToDeterminate(100);
            determinate = true;
        }
        // pi.progress is a fraction and the cast truncates, so 0.425 becomes 42 and 1.0 becomes
        // 100.
        int percentage = (int) (pi.progress * 100.0);
        this.progr.progress(percentage);
        if (percentage >= 100) {
            this.progr.switchToIndeterminate();
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        this.progr.setDisplayName(displayName);
    }

    @Override
    public void finish() {
        this.progr.finish();
    }
}

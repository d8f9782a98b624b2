/*
 * Builds the demo project on disk by unpacking a zip resource stored beside this class into a
 * chosen folder. It then opens that project and shows its document file and its "Claimed Markush
 * structure" file in editors. The unzip and project opening run on a background request processor,
 * and the editor open calls are posted back to the Swing event thread. An IOException from any
 * step is logged and reported to the user in an error dialog.
 */
package com.beldetia.chemcurator.project.demo;

import beldetia.util.ZipFileUtils;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorProjectFactory;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.RequestProcessor;

public class DemoProjectService {

    private static final Logger logger = Logger.getLogger(DemoProjectService.class.getName());

    private static final RequestProcessor requestProcessor = new RequestProcessor(DemoProjectService.class);

    static final String DEMO_PROJECT_NAME = "DEMO_US6756383";

    static final String DEMO_ZIPFILE = DEMO_PROJECT_NAME + ".zip";

    public static void createDemoProject(final String destination) {
        // On the event thread the whole call is resubmitted to the background processor and
        // returns at once, so unzipping never blocks the UI.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(() -> createDemoProject(destination));
            return;
        }

        try {
            File destDir = new File(destination);
            InputStream zipStream = DemoProjectService.class.getResourceAsStream(DEMO_ZIPFILE);
            ZipFileUtils.unzip(zipStream, destDir);

            // open demo files
            File projectDir = new File(destDir, DEMO_PROJECT_NAME);
            // The project directory is the DEMO_PROJECT_NAME folder inside the destination, so the
            // archive has to unpack into a top-level folder of that name.
            CuratorProject demoProject = CuratorProjectFactory.openProject(projectDir);

            FileObject[] fileObjects = {
                FileUtil.toFileObject(demoProject.getDocumentFile()),
                FileUtil.toFileObject(demoProject.getMarkushFile("Claimed Markush structure"))
            };

            for (FileObject fo : fileObjects) {
                DataObject dataObj = DataObject.find(fo);
                // Opening touches editor UI, so it is queued on the event thread; dataObj is an
                // effectively final local, which lets the lambda capture it.
                SwingUtilities.invokeLater(() -> {
                    dataObj.getLookup().lookup(OpenCookie.class).open();
                });
            }

        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
            NbDialogHandler.showErrorMessageDialog(null, e.getMessage(), "Cannot create demo project.");
        }
    }
}

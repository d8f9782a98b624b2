package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.action.HelpAction;
import com.beldetia.chemcurator.options.SettingsPagesTest;
import com.beldetia.markush.document.ReferenceProviderService;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.netbeans.junit.MockServices;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

public class StartupServicesTest {

    /**
     * What the monitor logs, as "LEVEL message".
     */
    private final List<String> logged = new ArrayList<>();

    /**
     * Held, so the logger that has the recording handler is not collected.
     */
    private final Logger monitorLog = Logger.getLogger(ExternalProcessMonitor.class.getName());

    @Before
    public void recordMonitorLog() {
        TestSupport.useRecordingDialogs();
        monitorLog.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    public void startTasksWatchTheImageRecognitionOfEveryBuild() throws Exception {
        for (Runnable task : Lookups.forPath("Modules/Start").lookupAll(Runnable.class)) {
            if (task instanceof StartupTasks || task instanceof ReferenceProviderImpl) {
                task.run();
            }
        }
        assertTrue(ReferenceProviderService.getInstance() instanceof ReferenceProviderImpl);

        File dir = Files.createTempDirectory("monitor").toFile();
        File clide = SettingsPagesTest.program(dir, "clide", "echo 'Failed to grant your license' >&2; exit 3");
        CuratorPreferences.setProperty("clide.path", clide.getPath());
        Files.write(new File(dir, "scheme.png").toPath(), new byte[]{1});
        File document = SettingsPagesTest.build(dir, "<p>benzoic acid</p><img src=\"scheme.png\">");

        assertTrue(document.isFile());
        NotifyDescriptor shown = TestSupport.Dialogs.shown.get(0);
        assertEquals("CLiDE Error", shown.getTitle());
        assertEquals(NotifyDescriptor.ERROR_MESSAGE, shown.getMessageType());
        assertTrue(String.valueOf(shown.getMessage()).endsWith("CLiDE:\nFailed to grant your license\n"));
        assertEquals(List.of("INFO Starting process: " + clide + " " + new File(dir, "scheme.png").getCanonicalPath(),
                "INFO Process finished with exit code 3", "INFO stderr:Failed to grant your license"), logged);
    }

    @Test
    public void monitorRules() {
        ExternalProcessMonitor monitor = new ExternalProcessMonitor();
        String[] records = {
            "Starting process: /opt/clide-batch-cc --integration-challenge=<INTEGRATION_CHALLENGE> a.png",
            "Process finished with exit code 0",
            "stderr:warning: low resolution",
            "Starting process: osra b.png",
            "Process finished with exit code 1",
            "stderr:Unrecoverable error: Cannot open file b.png",
            "Starting process: tesseract c.png",
        };
        for (String message : records) {
            monitor.publish(new LogRecord(Level.FINE, message));
        }
        monitor.publish(new LogRecord(Level.WARNING, "Process timed out after 60 s: osra"));

        assertEquals(List.of("INFO Starting process: /opt/clide-batch-cc <KEY> a.png",
                "INFO Starting process: osra b.png",
                "INFO Process finished with exit code 1",
                "INFO stderr:Unrecoverable error: Cannot open file b.png",
                "WARNING Process timed out after 60 s: osra"), logged);
        NotifyDescriptor shown = TestSupport.Dialogs.shown.get(0);
        assertEquals("OSRA Error", shown.getTitle());
        assertEquals(NotifyDescriptor.WARNING_MESSAGE, shown.getMessageType());
        assertEquals(1, TestSupport.Dialogs.shown.size());
    }

    @Test
    public void helpOpensTheManualOfTheProductInformation() {
        MockServices.setServices(Browser.class);
        new HelpAction().actionPerformed(null);
        assertEquals(List.of(new CuratorProductInformation().getHelpUrl()), Browser.shown);
    }

    public static final class Browser extends HtmlBrowser.URLDisplayer {

        static final List<String> shown = new ArrayList<>();

        @Override
        public void showURL(URL url) {
            shown.add(url.toString());
        }
    }

    @Test
    public void featureFilterFollowsTheLicence() throws Exception {
        Field field = CuratorFeatureFilter.class.getDeclaredField("ENTRIES_TO_HIDE_FOR_COMPOUNDS_ONLY");
        field.setAccessible(true);
        String[] entries = (String[]) field.get(null);
        FileObject config = FileUtil.getConfigRoot();
        for (String entry : entries) {
            assertNotNull(entry, config.getFileObject(entry));
        }

        // the licence refuses: Compounds Only mode marks the main window and hides the entries
        Frame mainWindow = mock(Frame.class);
        when(mainWindow.getTitle()).thenReturn("ChemCurator");
        try (MockedStatic<WindowManager> windows = TestSupport.mainWindow(mainWindow)) {
            CuratorFeatureFilter.filter();
        }
        verify(mainWindow).setTitle("ChemCurator [Compounds Only Mode]");
        for (String entry : entries) {
            assertNull(entry, config.getFileObject(entry));
        }

        // behind the check: full mode brings back what the Compounds Only run removed
        Method fullMode = CuratorFeatureFilter.class.getDeclaredMethod("initFullMode");
        fullMode.setAccessible(true);
        fullMode.invoke(null);
        for (String entry : entries) {
            assertTrue(entry, config.getFileObject(entry).isData());
        }
    }
}

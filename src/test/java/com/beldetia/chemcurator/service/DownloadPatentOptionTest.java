/*
 * Tests the --downloadPatent command-line option against the patent servers that
 * NewProjectsTest.startServers launches for the whole class. RecordingExit replaces the lifecycle
 * manager, so each successful download's exit request increments a counter instead of stopping the
 * JVM. Failures surface instead as a CommandException. assertFails checks that each bad invocation
 * ends with exit code 1 and exactly the expected message.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.NewProjectsTest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;
import org.netbeans.junit.MockServices;
import org.openide.LifecycleManager;

/**
 * --downloadPatent as the launcher hands it on, against the stand-in patent servers.
 */
public class DownloadPatentOptionTest {

    private static Process servers;

    /**
     * Records the exit the option asks for instead of ending the test run.
     */
    public static final class RecordingExit extends LifecycleManager {

        /**
         * Static and never reset, so the count spans all tests in the class; the success test
         * expects exactly one exit for each of its two downloads.
         */
        static int exits;

        @Override
        public void saveAll() {
        }

        @Override
        public void exit() {
            exits++;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        MockServices.setServices(RecordingExit.class);
        servers = NewProjectsTest.startServers();
    }

    @AfterClass
    public static void tearDown() {
        servers.destroy();
    }

    private static void assertFails(String message, String... args) {
        try {
            CommandLine.getDefault().process(args);
            // Reached only when process returns normally, meaning the invocation was accepted.
            fail("accepted, expected: " + message);
        } catch (CommandException e) {
            assertEquals(1, e.getExitCode());
            assertEquals(message, e.getLocalizedMessage());
        }
    }

    @Test
    public void patentLandsInTheFolderAndTheProgramExits() throws Exception {
        // The folder p does not exist yet; the option creates it and names the document after the
        // folder, giving p.html.
        File dir = new File(Files.createTempDirectory("dl").toFile(), "p");
        CommandLine.getDefault().process("--downloadPatent", "GooglePatents", "US0000101A1", dir.getPath());
        // The second provider also writes a file named after the patent number into the same
        // folder, so both downloads end up side by side.
        CommandLine.getDefault().process("--downloadPatent", "IFIClaims", "US0000101A1", dir.getPath());
        assertTrue(new File(dir, "p.html").isFile());
        assertTrue(new File(dir, "US0000101A1.xml").isFile());
        assertEquals(2, RecordingExit.exits);
    }

    @Test
    public void errorsEndWithExitCodeOneAndTheCodesMessage() throws Exception {
        String dir = Files.createTempDirectory("dl").toString();
        // Provider names must match in full; a prefix such as Google counts as an unrecognised
        // parameter.
        assertFails("Unrecognized command line parameter: Google", "--downloadPatent", "Google", "US0000101A1", dir);
        // Only two arguments follow the option here, because the project folder is missing.
        assertFails("Invalid parameter count. Usage: --downloadPatent <dataProvider> <patentNumber> <projectDir>",
                "--downloadPatent", "GooglePatents", "US0000101A1");
        assertFails("Invalid patent number.", "--downloadPatent", "GooglePatents", "US9999999", dir);
        // The service URL comes from a system property; it is pointed at a port with no listener
        // for this one case and then restored so the following calls reach the running server.
        String url = System.getProperty("googlepatents.url");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("googlepatents.url", "http://127.0.0.1:" + closed.getLocalPort() + "/google");
        }
        assertFails("Failed to access Google Patents service. Please check your proxy settings (Tools -> Options... -> Proxy).",
                "--downloadPatent", "GooglePatents", "US0000101A1", dir);
        System.setProperty("googlepatents.url", url);
        // A wrong stored password produces the authentication message; the correct password is
        // stored again afterwards.
        CuratorPreferences.setPasswordProperty("ificlaims.server.password", "wrong");
        assertFails("Authentication failed. Please check your connection settings.",
                "--downloadPatent", "IFIClaims", "US0000101A1", dir);
        CuratorPreferences.setPasswordProperty("ificlaims.server.password", "secret");
    }
}

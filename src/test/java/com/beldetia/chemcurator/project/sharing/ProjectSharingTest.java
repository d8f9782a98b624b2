/*
 * Runs project sharing end to end against a server process started once for the class. startServer
 * reads the URL the server prints first and stores it in CuratorPreferences, with the account and
 * a save location, for the service and actions to read. All tests share one work directory, so
 * each uses its own project name. Before each test, mock services record dialog messages and turn
 * exit requests into no-ops. The tests cover the connection check, revision tracking in
 * project.xml, a failed archive reload, uploading with no changes, the download wizard and the
 * command-line options.
 */
package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.action.AbstractSharingAction;
import com.beldetia.chemcurator.action.DownloadChangesAction;
import com.beldetia.chemcurator.action.UploadProjectAction;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.ProjectStatus;
import com.beldetia.chemcurator.project.ProjectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;
import org.netbeans.junit.MockServices;
import org.openide.LifecycleManager;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Sharing against the stand-in integration server, started on a free port.
 */
public class ProjectSharingTest {

    /**
     * Class-wide state: the server process, the URL it announced, and the work directory that
     * holds both the server's data and the projects.
     */
    private static Process server;
    private static String url;
    private static File work;

    /**
     * The ProjectSharingService registered in the default lookup, resolved again for each test
     * instance.
     */
    private final ProjectSharingService service = Lookup.getDefault().lookup(ProjectSharingService.class);

    /**
     * The command-line options end with an exit, which must not end the test run.
     */
    public static final class NoExit extends LifecycleManager {

        @Override
        public void saveAll() {
        }

        @Override
        public void exit() {
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        work = Files.createTempDirectory("sharing").toFile();
        // Port 0 lets the server choose a free port; the next arguments are its data folder inside
        // work and the account it accepts, which matches the credentials stored below. The script
        // path is relative, so the test must run from the module root.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servers/IntegrationServer.java",
                "0", new File(work, "server").getPath(), "demo:secret").redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, which is taken as its base URL;
        // redirectErrorStream above means this line may come from either output stream.
        url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        CuratorPreferences.setBooleanProperty("projectsharing.enabled", true);
        CuratorPreferences.setProperty("projectsharing.server.url", url);
        CuratorPreferences.setProperty("projectsharing.server.username", "demo");
        CuratorPreferences.setPasswordProperty("projectsharing.server.password", "secret");
        // New and downloaded projects land in work/projects until a test changes the setting, as
        // the wizard test does.
        CuratorPreferences.setDefaultSaveLocation(new File(work, "projects").getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void dialogs() {
        // Set before every test because MockServices replaces the whole mock set; the reset clears
        // messages recorded by an earlier test so they cannot leak into this test's assertions.
        MockServices.setServices(TestSupport.Dialogs.class, NoExit.class);
        TestSupport.Dialogs.reset();
    }

    @Test
    public void connectionCheckLogsInOrGivesTheReason() throws Exception {
        service.checkConnection(url, "demo", "secret");
        assertEquals("Authentication failed. Please check the username and password.",
                assertThrows(ProjectSharingException.class, () -> service.checkConnection(url, "demo", "wrong")).getMessage());
        // Binding to port 0 and then closing the socket yields a port that was just free and now
        // has no listener, so nothing is expected to answer at the unreachable URL.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort;
        assertTrue(assertThrows(ProjectSharingException.class, () -> service.checkConnection(unreachable, "demo", "secret"))
                .getMessage().startsWith("Communication with " + unreachable + " failed"));
    }

    @Test
    public void shareUploadAndDownloadKeepTheServerRevisionInProjectXml() throws Exception {
        File dir = TestSupport.writeProject(work, "aspirin", "<p>aspirin</p>");
        CuratorProject project = TestSupport.open(dir);
        // A project that was never shared has nothing to download, so the action starts out
        // disabled.
        assertFalse(sharingAction(DownloadChangesAction.class, project).isEnabled());

        service.share(project);
        ProjectMetadata shared = service.getProjectMetadata(project);
        assertEquals(ProjectStatus.SHARED_CLEAN, project.getProjectStatus());
        // Sharing writes the server's id, its lastModified as epoch milliseconds, revision 1 and
        // dirty false into project.xml; the match needs these attributes in exactly this order.
        assertTrue(xml(dir).contains("dirty=\"false\" id=\"" + shared.getId() + "\" lastModified=\""
                + shared.getLastModified().getTime() + "\" revision=\"1\""));

        Files.writeString(project.getNotesFile().toPath(), "uploaded");
        // setDirty moves a shared project from SHARED_CLEAN to SHARED_DIRTY, which is the state
        // that uploadChanges then clears.
        project.setDirty();
        assertEquals(ProjectStatus.SHARED_DIRTY, project.getProjectStatus());
        service.uploadChanges(project);
        assertEquals(ProjectStatus.SHARED_CLEAN, project.getProjectStatus());
        // Each upload raises the server revision by one: 1 after share, 2 after this upload.
        assertEquals(2, (int) project.getDescriptor().getProjectSharing().getRevision());

        // This local edit comes after the upload, and the download below is expected to overwrite
        // it: the notes read "uploaded" again, dirty turns false, and the revision stays 2 because
        // the server has not changed.
        Files.writeString(project.getNotesFile().toPath(), "local");
        project.setDirty();
        Action download = sharingAction(DownloadChangesAction.class, project);
        assertTrue(download.isEnabled());
        // Run on the event thread like a menu click; the download finishes later, hence the poll
        // on project.xml and the notes file.
        SwingUtilities.invokeAndWait(() -> download.actionPerformed(null));
        TestSupport.waitFor(() -> xml(dir).contains("dirty=\"false\"") && "uploaded".equals(Files.readString(project.getNotesFile().toPath())));
        assertTrue(xml(dir).contains("revision=\"2\""));
    }

    @Test
    public void reloadFromAnArchiveWithoutAProjectRestoresAndReopensTheProjectAndFails() throws Exception {
        File dir = TestSupport.writeProject(work, "quinine", "<p>quinine</p>");
        CuratorProject project = TestSupport.open(dir);
        // The archive holds only readme.txt, so it contains no project descriptor.
        File archive = new File(work, "readme.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
        }
        // replaceProject must fail with this message and still leave the old project usable: its
        // document is still on disk and its folder is among the open projects again.
        assertEquals("Project xml is not found.",
                assertThrows(IOException.class, () -> ProjectUtils.replaceProject(project, archive)).getMessage());
        assertTrue(new File(dir, "quinine.html").isFile());
        assertTrue(Arrays.stream(OpenProjects.getDefault().getOpenProjects())
                .anyMatch(open -> open.getProjectDirectory().equals(FileUtil.toFileObject(dir))));
    }

    @Test
    public void uploadWithNothingChangedSaysSo() throws Exception {
        CuratorProject project = TestSupport.open(TestSupport.writeProject(work, "menthone", "<p>menthone</p>"));
        service.share(project);
        // Sharing may have recorded messages; clearing them leaves only what the upload action
        // reports.
        TestSupport.Dialogs.reset();
        // the action takes the project of the active window's nodes, as from the Projects window
        TopComponent projects = new TopComponent();
        // Node activation, opening and focusing are Swing operations, so they run on the event
        // thread; the node's lookup carries the project for the action to find.
        SwingUtilities.invokeAndWait(() -> {
            projects.setActivatedNodes(new Node[]{new AbstractNode(Children.LEAF, Lookups.singleton(project))});
            projects.open();
            projects.requestActive();
        });
        UploadProjectAction upload = SystemAction.get(UploadProjectAction.class);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(upload.isEnabled());
            upload.actionPerformed(null);
        });
        // Nothing changed since the share, so the action reports exactly this one message and
        // nothing else.
        assertEquals(List.of("No local changes found in this project."), TestSupport.Dialogs.messages());
    }

    @Test
    public void wizardChecksItsFieldsAndDownloadsTheChosenProject() throws Exception {
        service.share(TestSupport.open(TestSupport.writeProject(work, "caffeine", "<p>caffeine</p>")));
        File location = new File(work, "wizard");
        // The wizard offers this folder as its default location, and the chosen project is
        // expected to download into location/caffeine.
        CuratorPreferences.setDefaultSaveLocation(location.getPath());
        ProjectSharingWizardIterator iterator = new ProjectSharingWizardIterator();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        iterator.initialize(wizard);
        ProjectSharingWizardPanel panel = (ProjectSharingWizardPanel) iterator.current();
        JTable table = TestSupport.components(panel.getComponent(), JTable.class).get(0);
        // The first editable text field is taken as the location field; read-only fields are
        // skipped.
        JTextField locationField = TestSupport.components(panel.getComponent(), JTextField.class).stream().filter(JTextField::isEditable).findFirst().get();

        TestSupport.assertRefused(panel, "No project is selected.");
        // The table lists every project on the server, including those shared by earlier tests, so
        // the row is located by the name in column 1.
        for (int row = 0; row < table.getRowCount(); row++) {
            if ("caffeine".equals(table.getValueAt(row, 1))) {
                table.setRowSelectionInterval(row, row);
            }
        }
        File projectDir = new File(location, "caffeine");
        // A folder with the project's name at the target makes the panel refuse; the folder is
        // deleted again before the test continues.
        projectDir.mkdirs();
        TestSupport.assertRefused(panel, "Project already exists.");
        projectDir.delete();
        locationField.setText("");
        TestSupport.assertRefused(panel, "Empty project location.");
        locationField.setText(location.getPath());

        // validate must pass before storeSettings hands the selection and location to the wizard;
        // instantiate starts a download that completes asynchronously, hence the poll.
        panel.validate();
        panel.storeSettings(wizard);
        iterator.instantiate();
        TestSupport.waitFor(() -> new File(projectDir, "caffeine.html").isFile() && xml(projectDir).contains("revision=\"1\""));
    }

    @Test
    public void commandLineOpensAServerProjectByNameAndSharesAFolder() throws Exception {
        service.share(TestSupport.open(TestSupport.writeProject(work, "Menthol", "<p>menthol</p>")));
        // The argument is padded and in lower case while the project was shared as "Menthol", so
        // the option matches a trimmed name regardless of case. The download folder is named after
        // the argument, while its files keep the project's own name.
        CommandLine.getDefault().process("--openProject", " menthol ");
        File downloaded = new File(CuratorPreferences.getDefaultSaveLocation(), "menthol");
        TestSupport.waitFor(() -> new File(downloaded, "Menthol.html").isFile());

        File local = TestSupport.writeProject(work, "camphor", "<p>camphor</p>");
        // The option receives a path relative to the working directory; project.xml is checked
        // without waiting, so the share has finished by the time process returns.
        CommandLine.getDefault().process("--shareProject", Path.of("").toAbsolutePath().relativize(local.toPath()).toString());
        assertTrue(xml(local).contains("revision=\"1\""));
    }

    @Test
    public void commandLineRefusesUnknownNamesAndWrongArgumentCounts() {
        // Each refusal surfaces as a CommandException with exit code 1: an unknown name, two
        // arguments where one is expected, and a folder that holds no project descriptor.
        CommandException unknown = assertThrows(CommandException.class, () -> CommandLine.getDefault().process("--openProject", "nosuch"));
        assertEquals(1, unknown.getExitCode());
        assertEquals("Shared project \"nosuch\" not found.", unknown.getLocalizedMessage());
        assertEquals(1, assertThrows(CommandException.class,
                () -> CommandLine.getDefault().process("--shareProject", "a", "b")).getExitCode());
        CommandException noProject = assertThrows(CommandException.class, () -> CommandLine.getDefault().process("--shareProject", work.getPath()));
        assertEquals(1, noProject.getExitCode());
        assertEquals("No project found in " + work.getPath() + ".", noProject.getLocalizedMessage());
    }

    /**
     * Builds the action for a context made of one node that carries the project, as a selection in
     * the Projects window would; isEnabled then reflects that project's sharing state.
     */
    private static Action sharingAction(Class<? extends AbstractSharingAction> type, CuratorProject project) {
        return SystemAction.get(type).createContextAwareInstance(
                Lookups.singleton(new AbstractNode(Children.LEAF, Lookups.singleton(project))));
    }

    /**
     * Returns project.xml as raw text so the tests can match exact attribute strings.
     */
    private static String xml(File dir) throws IOException {
        return Files.readString(new File(dir, CuratorProject.PROJECT_FILE).toPath());
    }
}

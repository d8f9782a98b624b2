/*
 * Runs each project builder against a local server process started once for the class, waits for
 * the background build and inspects the written document and resources. startServers launches that
 * process with this JVM's java, reads its first output line to get the base URL, and points a
 * system property and the IFI preferences at it; base is the state every test shares. The
 * wizard-panel tests fill fields by their labels through type and check refusal messages with
 * TestSupport.assertRefused. The IFI panel test changes shared preferences and restores them in
 * finally, so later tests still reach the server with valid settings.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.project.file.FileImportWizardPanel;
import com.beldetia.chemcurator.project.file.FileProjectBuilder;
import com.beldetia.chemcurator.project.google.GooglePatentProjectBuilder;
import com.beldetia.chemcurator.project.google.GooglePatentWizardPanel;
import com.beldetia.chemcurator.project.ificlaims.IfiClaimsProjectBuilder;
import com.beldetia.chemcurator.project.ificlaims.IfiClaimsWizardPanel;
import com.beldetia.chemcurator.project.webpage.WebPageProjectBuilder;
import com.beldetia.chemcurator.project.webpage.WebPageWizardPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang3.Range;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.project.ProjectManager;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;

/**
 * The new-project jobs against the stand-in patent servers: the builders as the wizards start
 * them (headless, so the build ends without opening the project), and the wizard panels' checks.
 */
public class NewProjectsTest {

    /**
     * The server process, started in setUp and destroyed in tearDown.
     */
    private static Process servers;
    /**
     * Scheme, host and port of the server, set by startServers; builders and tests append /google,
     * /ifi or /web to it.
     */
    private static String base;

    /**
     * Starts stubs/servers/PatentServers.java on a free port with the user demo/secret, points the
     * Google Patents client and the IFI CLAIMS settings at it, and returns its base URL.
     */
    public static Process startServers() throws IOException {
        // Java's single-file source launcher runs the server straight from source; its error
        // output is inherited so server failures appear in the test log, while standard output is
        // read below.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/servers/PatentServers.java", "0", "stubs/servers/data", "--ifi-user", "demo", "--ifi-password", "secret")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Only the first line is read; this blocks until the server prints it.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        // The line must contain "http" and "/google": base is everything from "http" up to the
        // last "/google", and a line without either makes substring throw.
        base = line.substring(line.indexOf("http"), line.lastIndexOf("/google"));
        // Google Patents is reached through a system property while IFI uses stored preferences,
        // so both are set here.
        System.setProperty("googlepatents.url", base + "/google");
        CuratorPreferences.setBooleanProperty("ificlaims.enabled", true);
        CuratorPreferences.setProperty("ificlaims.server.url", base + "/ifi");
        CuratorPreferences.setProperty("ificlaims.server.username", "demo");
        // The password goes through setPasswordProperty, separately from the plain properties.
        CuratorPreferences.setPasswordProperty("ificlaims.server.password", "secret");
        return process;
    }

    @BeforeClass
    public static void setUp() throws IOException {
        servers = startServers();
    }

    @AfterClass
    public static void tearDown() {
        servers.destroy();
    }

    /**
     * Waits for a background build into an existing folder: true once it wrote its notes file,
     * false when it failed and removed the folder.
     */
    private static boolean built(File folder) throws InterruptedException {
        // Polls every 100 ms for at most 600 rounds, about 60 seconds; the loop also stops as soon
        // as the folder is gone, which is how a failed build shows.
        for (int i = 0; i < 600 && folder.isDirectory(); i++) {
            // The notes file is taken as the sign that a build finished.
            if (new File(folder, CuratorProject.NOTES_FILE).isFile()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static File folder(String name) throws IOException {
        File folder = new File(Files.createTempDirectory("new").toFile(), name);
        // The folder is created up front because built returns false at once when the folder is
        // not a directory.
        folder.mkdir();
        return folder;
    }

    private static String document(File folder) throws IOException {
        // The project document is named after its folder, for example page/page.html.
        return Files.readString(new File(folder, folder.getName() + ".html").toPath());
    }

    /**
     * Types into the field that the label with this text stands for, as a user would.
     */
    private static void type(Container panel, String label, String text) {
        for (Component c : panel.getComponents()) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                // The field is found through the label's labelFor link, not by position in the
                // panel.
                Component field = ((JLabel) c).getLabelFor();
                if (field instanceof JComboBox) {
                    // For an editable combo box the text goes into its editor component; a field
                    // that is not a text component makes the cast throw.
                    field = ((JComboBox<?>) field).getEditor().getEditorComponent();
                }
                ((JTextComponent) field).setText(text);
                return;
            }
        }
        // Reached only when no label in the panel has exactly this text.
        throw new AssertionError("no field " + label);
    }

    @Test
    public void localFileBecomesAnnotatedProject() throws Exception {
        File source = new File(Files.createTempDirectory("src").toFile(), "paper.html");
        // The link's href holds a bare percent sign, which is not a valid URL escape; the build
        // must still finish and mark both names.
        Files.writeString(source.toPath(), "<html><body><p>Benzoic acid in ethanol.</p><p><a href=\"100%.html\">100%</a></p></body></html>");
        File folder = folder("paper");
        // A null range imports the whole document.
        FileProjectBuilder.build(source.getPath(), folder.getPath(), null);
        assertTrue(built(folder));
        Elements marked = Jsoup.parse(document(folder)).getElementsByAttribute("smiles");
        // eachText keeps document order, so both the names and their order are checked.
        assertEquals(List.of("Benzoic acid", "ethanol"), marked.eachText());
        assertEquals("Systematic name", marked.first().attr("data-source"));
        // The source document is copied into the project's resources folder.
        assertTrue(new File(folder, "resources/paper.html").isFile());
        assertEquals("paper", ((CuratorProject) ProjectManager.getDefault().findProject(FileUtil.toFileObject(folder)))
                .getDescriptor().getProjectName());
    }

    @Test
    public void pdfPageRangeMarksOnlyThosePages() throws Exception {
        File source = new File(Files.createTempDirectory("src").toFile(), "scan.pdf");
        try (PDDocument pdf = new PDDocument()) {
            // Three pages, one compound name per page, so each page's markings can be told apart.
            for (String name : new String[]{"Benzoic acid", "4-nitrophenol", "ethanol"}) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    text.newLineAtOffset(72, 700);
                    text.showText(name + " was added.");
                    text.endText();
                }
            }
            pdf.save(source);
        }
        File folder = folder("scan");
        // Range.between(2, 2) covers only the second page, so only "4-nitrophenol" may be marked.
        FileProjectBuilder.build(source.getPath(), folder.getPath(), Range.between(2, 2));
        assertTrue(built(folder));
        assertEquals(List.of("4-nitrophenol"), Jsoup.parse(document(folder)).getElementsByAttribute("smiles").eachText());
    }

    @Test
    public void webPageIsSavedWithItsResourcesAndNamesMarked() throws Exception {
        File folder = folder("page");
        WebPageProjectBuilder.build(base + "/web/page.html", folder.getPath());
        assertTrue(built(folder));
        String html = document(folder);
        assertTrue(html.contains("data-name=\"Benzoic acid\""));
        assertTrue(html.contains("<img src=\"resources/") && html.contains("stylesheet\" href=\"resources/"));
        // A data URI image stays inline in the document instead of being downloaded.
        assertTrue(html.contains("<img src=\"data:image/png;base64,"));
        // the image, the stylesheet and the page as downloaded
        assertEquals(3, new File(folder, "resources").list().length);
    }

    @Test
    public void googlePatentIsDownloadedInTheChosenLanguage() throws Exception {
        File original = folder("original");
        File english = folder("english");
        GooglePatentProjectBuilder.build("US0000102A1", original.getPath(), "Original");
        // The same publication number is built twice into separate folders, once per language
        // choice.
        GooglePatentProjectBuilder.build("US0000102A1", english.getPath(), "English");
        assertTrue(built(original) && built(english));
        assertTrue(document(original).contains("Topische"));
        assertTrue(document(english).contains("Topical anaesthetic"));
        assertTrue(document(english).contains("smiles="));
    }

    @Test
    public void ifiPatentXmlIsDownloadedAndAnnotated() throws Exception {
        File folder = folder("US0000101A1");
        IfiClaimsProjectBuilder.build("US0000101A1", folder.getPath());
        assertTrue(built(folder));
        // The downloaded patent XML is kept under the project's resources.
        assertTrue(new File(folder, "resources/US0000101A1.xml").isFile());
        assertTrue(document(folder).contains("data-name=\"acetic anhydride\""));
    }

    @Test
    public void fileAndWebPagePanelsRefuseEmptyFileBadUrlAndExistingFolder() throws Exception {
        FileImportWizardPanel file = new FileImportWizardPanel();
        // getComponent builds the panel's components before its first check runs.
        file.getComponent();
        TestSupport.assertRefused(file, "Empty file name.");
        File source = Files.createTempFile("doc", ".html").toFile();
        // The folder is named after the source file without ".html" inside a temporary parent;
        // typing that parent as the location makes the derived project folder one that already
        // exists.
        File existing = folder(source.getName().replace(".html", ""));
        type(file.getComponent(), "Document:", source.getPath());
        type(file.getComponent(), "Project Location:", existing.getParent());
        TestSupport.assertRefused(file, "Project already exists.");

        WebPageWizardPanel web = new WebPageWizardPanel();
        type(web.getComponent(), "URL:", "not a url");
        // The expected message contains two spaces and must match exactly.
        TestSupport.assertRefused(web, "Invalid  URL.");
    }

    @Test
    public void googlePanelUpperCasesTheNumberAndRefusesUnknownOnes() throws Exception {
        GooglePatentWizardPanel panel = new GooglePatentWizardPanel();
        type(panel.getComponent(), "Project Location:", Files.createTempDirectory("g").toString());
        type(panel.getComponent(), "Publication Number:", "us9999999");
        // An unknown number is refused; the next lower-case number is known to the server and
        // accepted.
        TestSupport.assertRefused(panel, "Invalid patent number.");
        type(panel.getComponent(), "Publication Number:", "us0000101a1");
        // validate runs the panel's checks for the new number before its settings are stored.
        panel.validate();
        WizardDescriptor wizard = new WizardDescriptor(new WizardDescriptor.Panel[]{panel});
        panel.storeSettings(wizard);
        assertEquals("US0000101A1", wizard.getProperty("patentNumber"));
        // The language was never chosen, so storeSettings stores "Original".
        assertEquals("Original", wizard.getProperty("lang"));
    }

    @Test
    public void ifiPanelReportsDisabledServiceWrongPasswordAndUnknownNumber() throws Exception {
        IfiClaimsWizardPanel panel = new IfiClaimsWizardPanel();
        type(panel.getComponent(), "Project Location:", Files.createTempDirectory("i").toString());
        // The number is unknown, but the service and login checks are reported before it, as the
        // asserts below show.
        type(panel.getComponent(), "Publication Number:", "US9999999");
        try {
            CuratorPreferences.setBooleanProperty("ificlaims.enabled", false);
            // Turning the service off must be reported before any attempt to log in.
            TestSupport.assertRefused(panel, "Access to IFI CLAIMS service is not configured. Please check your connection settings.");
            CuratorPreferences.setBooleanProperty("ificlaims.enabled", true);
            CuratorPreferences.setPasswordProperty("ificlaims.server.password", "wrong");
            TestSupport.assertRefused(panel, "Authentication failed. Please check your connection settings.");
        } finally {
            CuratorPreferences.setBooleanProperty("ificlaims.enabled", true);
            CuratorPreferences.setPasswordProperty("ificlaims.server.password", "secret");
        }
        // With valid settings back, the unknown number is the remaining fault reported.
        TestSupport.assertRefused(panel, "Invalid patent number.");
    }
}

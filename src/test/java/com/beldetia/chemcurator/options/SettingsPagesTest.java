/*
 * Exercises the annotation, CLiDE, sharing and third-party services options pages by driving their
 * Swing components directly, without a visible window. Each test opens a page through its
 * controller, clicks buttons or sets text fields found by their text or position, applies, and
 * then checks the stored preferences or reopens the page to see them read back. The setup clears
 * the module's preferences and the static CLiDE executable and switches to recording dialogs, so
 * every test starts from defaults and can read back what would have been shown. The public helpers
 * build and program write a source document or a shell script into a folder for this and other
 * tests.
 */
package com.beldetia.chemcurator.options;

import beldetia.naming.document.osr.Clide;
import beldetia.naming.document.osr.OSR;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.clide.ClideInstaller;
import com.beldetia.chemcurator.project.AbstractProjectBuilder;
import com.beldetia.chemcurator.project.file.FileProjectBuilder;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class SettingsPagesTest {

    /**
     * The option string that Restore Defaults must store: a leading plus turns a feature on, a
     * minus turns it off, and the three timeouts are written as key=value pairs.
     */
    private static final String DEFAULTS = "+groups,-elements,-ions,+clide,+osra,+imago,-filterosr,"
            + "clidetimeout=60,osratimeout=60,imagotimeout=60";

    @Before
    public void clearSettings() throws BackingStoreException {
        // Clearing the module's whole preference node removes every stored option, so no test sees
        // another's settings; the CLiDE executable is static state and is reset on the next line
        // for the same reason.
        NbPreferences.forModule(CuratorPreferences.class).clear();
        Clide.setCLiDEExecutable(null);
        // Dialogs are recorded in TestSupport.Dialogs instead of shown, which
        // serverPagesKeepTheirSettings relies on when it reads the first recorded one.
        TestSupport.useRecordingDialogs();
    }

    @Test
    public void annotationPageStoresTheOptionsEveryBuildUses() throws Exception {
        File dir = Files.createTempDirectory("annotation").toFile();
        // A script that only exits with status 0 is stored as the CLiDE path, which is enough for
        // the page to enable its CLiDE choice.
        CuratorPreferences.setProperty("clide.path", program(dir, "clide", "exit 0").getPath());
        OptionsPanelController controller = new DocumentAnnotationOptionsPanelController();
        JComponent page = open(controller);
        assertTrue(button(page, "Groups").isSelected());
        assertFalse(button(page, "Elements").isSelected());
        // the installed CLiDE lets OSR be chosen; OSRA follows what the OSR stand-in finds
        assertTrue(button(page, "CLiDE").isEnabled());
        // OSRA's state is compared with OSR.isOSRAAvailable rather than a fixed value, so the
        // check holds whether or not OSRA is found.
        assertEquals(OSR.isOSRAAvailable(), button(page, "OSRA").isEnabled());

        button(page, "Elements").doClick();
        // Before the clicks the engines read +clide,+osra,+imago; after clicking CLiDE the stored
        // string has +clide,-osra,-imago, so this choice leaves CLiDE as the only engine.
        button(page, "CLiDE").doClick();
        // isChanged must already report the edits before apply, because the options dialog uses it
        // to decide whether anything needs saving.
        assertTrue(controller.isChanged());
        apply(controller);
        assertEquals("+groups,+elements,-ions,+clide,-osra,-imago,-filterosr,clidetimeout=60,osratimeout=60,imagotimeout=60",
                DocumentAnnotationOptionsPanel.getAnnotationOptions());
        // A fresh controller reads the stored string back, so CLiDE showing selected proves the
        // value was written rather than only held by the first page.
        assertTrue(button(open(new DocumentAnnotationOptionsPanelController()), "CLiDE").isSelected());

        // a lone element name is marked only with "+elements"
        File document = build(dir, "<p>The salt was dried over sodium.</p>");
        // Only +elements marks a bare element name, so the span around "sodium" shows the stored
        // options reached a real build.
        assertTrue(Files.readString(document.toPath()).contains(">sodium</span>"));
    }

    @Test
    public void annotationSwitchesDefaultsAndUnknownOptions() throws Exception {
        CuratorPreferences.setProperty("annotation.options", "-common,+OSR");
        // "+OSR" comes back as its three engines, "-common" is kept as given, and nothing from
        // DEFAULTS is added to a stored string that lacks those keys.
        assertEquals("-common,+clide,+osra,+imago", DocumentAnnotationOptionsPanel.getAnnotationOptions());
        JComponent page = open(new DocumentAnnotationOptionsPanelController());
        // With -common the page selects "Systematic names only" and disables Groups; all three
        // engines switched on is shown as Automatic.
        assertTrue(button(page, "Systematic names only").isSelected());
        assertFalse(button(page, "Groups").isEnabled());
        assertTrue(button(page, "Automatic").isSelected());

        CuratorPreferences.setProperty("annotation.options", "-osr");
        page = open(new DocumentAnnotationOptionsPanelController());
        assertFalse(button(page, "Recognise structure images (OSR)").isSelected());
        // Restore Defaults writes DEFAULTS to the preferences at once, with no apply, which the
        // next assertion depends on.
        button(page, "Restore Defaults").doClick();
        assertEquals(DEFAULTS, CuratorPreferences.getProperty("annotation.options"));
        assertTrue(button(page, "Recognise structure images (OSR)").isSelected());

        // an option the annotator does not know fails the build, which removes the project folder
        CuratorPreferences.setProperty("annotation.options", "+groups,+colours");
        File dir = Files.createTempDirectory("unknown").toFile();
        // build returns the document path inside the project folder, so the folder's absence shows
        // the failed build removed it.
        assertFalse(build(dir, "<p>benzoic acid</p>").getParentFile().exists());
    }

    @Test
    public void clidePageKeepsTheInstalledOrBundledPath() throws Exception {
        File clide = program(Files.createTempDirectory("clide").toFile(), "clide", "exit 0");
        OptionsPanelController controller = new ClideOptionsPanelController();
        JComponent page = open(controller);
        button(page, "Installed CLiDE").doClick();
        // The static flag reports the edit without needing the controller instance.
        assertTrue(ClideOptionsPanelController.isChangedStatic());
        // The installed-path field is the second text field in component order; a layout change
        // that reorders fields breaks this index.
        fields(page).get(1).setText(clide.getPath());
        apply(controller);
        assertTrue(CuratorPreferences.getBooleanProperty("clide.installed"));
        page = open(controller);
        assertEquals(clide.getPath(), fields(page).get(1).getText());
        // setClidePath copies the stored path into Clide's static executable, which is what a
        // build uses.
        AbstractProjectBuilder.setClidePath();
        assertEquals(clide.getPath(), Clide.getCLiDEExecutable());

        // the bundled CLiDE: the installer's folder is kept
        button(page, "Bundled CLiDE").doClick();
        apply(controller);
        assertTrue(CuratorPreferences.getBooleanProperty("clide.bundled"));
        // For the bundled choice the stored path is the folder returned by
        // ClideInstaller.install(), not the path typed before.
        assertEquals(ClideInstaller.install().getAbsolutePath(), CuratorPreferences.getProperty("clide.path"));
        page = open(controller);
        assertTrue(button(page, "Bundled CLiDE").isSelected());

        button(page, "Installed CLiDE").doClick();
        // A single space counts as empty: after apply the path property is removed, so getProperty
        // returns null.
        fields(page).get(1).setText(" ");
        apply(controller);
        assertNull(CuratorPreferences.getProperty("clide.path"));
    }

    @Test
    public void serverPagesKeepTheirSettings() throws Exception {
        SharingOptionsPanelController sharing = new SharingOptionsPanelController();
        // The cast gives access to the panel's own field and checkbox getters.
        SharingOptionsPanel sharingPage = (SharingOptionsPanel) open(sharing);
        sharingPage.getEnableCheckBox().doClick();
        // Enabling sharing with an empty URL makes the page invalid; setting a URL makes it valid
        // again.
        assertFalse(sharing.isValid());
        sharingPage.getUrlField().setText("http://127.0.0.1:9");
        assertTrue(sharing.isValid());
        // Apply stores the URL first and then tries to connect, so the connection error can be
        // checked alongside the stored value.
        apply(sharing);
        // stored, then checked: the missing user name is reported
        assertEquals("http://127.0.0.1:9", CuratorPreferences.getProperty("projectsharing.server.url"));
        NotifyDescriptor shown = TestSupport.Dialogs.shown.get(0);
        assertEquals("Connection Error", shown.getTitle());
        assertEquals("Username is empty.", shown.getMessage());

        ThirdPartyServicesOptionsPanelController services = new ThirdPartyServicesOptionsPanelController();
        ThirdPartyServicesOptionsPanel servicesPage = (ThirdPartyServicesOptionsPanel) open(services);
        assertEquals("https://cdws21.ificlaims.com", servicesPage.getUrlField().getText());
        servicesPage.getUsernameField().setText("curator");
        apply(services);
        servicesPage = (ThirdPartyServicesOptionsPanel) open(new ThirdPartyServicesOptionsPanelController());
        assertEquals("curator", servicesPage.getUsernameField().getText());
        // Still one dialog in total: applying the services page shows none.
        assertEquals(1, TestSupport.Dialogs.shown.size());
    }

    /**
     * Builds a project from an HTML document as the wizards do, headless.
     *
     * @return the project's annotated document
     */
    public static File build(File parent, String html) throws Exception {
        // The source and the project folder are fixed names under parent, so each call needs its
        // own directory.
        File source = new File(parent, "source.html");
        Files.writeString(source.toPath(), html, StandardCharsets.UTF_8);
        File folder = new File(parent, "project");
        // The instance initializer runs build() right after the FileProjectBuilder constructor, so
        // the build happens on the calling thread and has finished before the method returns; the
        // object itself is discarded.
        new FileProjectBuilder(source.getPath(), folder, null) {
            {
                build();
            }
        };
        // The file may not exist when the build failed;
        // annotationSwitchesDefaultsAndUnknownOptions checks its parent for that.
        return new File(folder, "project.html");
    }

    /**
     * Writes an executable shell script.
     */
    public static File program(File dir, String name, String script) throws Exception {
        File file = new File(dir, name);
        // The shebang line lets the file run under /bin/sh, so these scripts need a POSIX shell.
        Files.writeString(file.toPath(), "#!/bin/sh\n" + script + "\n", StandardCharsets.UTF_8);
        file.setExecutable(true);
        return file;
    }

    private static JComponent open(OptionsPanelController controller) {
        // getComponent creates the page and update loads stored values into it; checking before
        // update would see the page's initial state.
        JComponent page = controller.getComponent(Lookup.EMPTY);
        controller.update();
        return page;
    }

    private static void apply(OptionsPanelController controller) throws Exception {
        controller.applyChanges();
        // invokeAndWait queues behind events already posted, so this empty task waits for any
        // Swing work that applyChanges posted.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static AbstractButton button(Container container, String text) {
        // The first button whose text matches exactly; get() throws when none matches, which fails
        // the test with NoSuchElementException.
        return TestSupport.components(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    private static List<JTextField> fields(Container container) {
        return TestSupport.components(container, JTextField.class);
    }
}

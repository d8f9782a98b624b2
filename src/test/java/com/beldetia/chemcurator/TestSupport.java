/*
 * Tests call useRecordingDialogs in their setup so that every DialogDisplayer.notify goes to
 * Dialogs. Its static lists and userInput hook stay shared in the JVM until reset. writeProject
 * and open put a real project on disk and open it through ProjectManager, OpenProjects and its
 * opened hook, and waitFor polls for the background work that follows. components, mainWindow and
 * assertRefused search Swing trees, replace the main window, and check wizard validation messages.
 */
package com.beldetia.chemcurator;

import com.beldetia.chemcurator.project.CuratorProject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import org.mockito.MockedStatic;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.junit.MockServices;
import org.netbeans.modules.project.uiapi.ProjectOpenedTrampoline;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.windows.WindowManager;

/**
 * What the tests share: a dialog displayer that records the messages and gives set answers, and
 * projects made on disk and opened as the program opens them.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Records every dialog; confirmations get the next queued answer, YES when none is queued.
     */
    public static final class Dialogs extends DialogDisplayer {

        /**
         * Static so the test can read what the lookup-created instance recorded. notify, messages
         * and reset all lock Dialogs.class, because static synchronized methods lock the class.
         */
        public static final List<NotifyDescriptor> shown = new ArrayList<>();
        public static final List<Object> answers = new ArrayList<>();
        /** What the user does with the content of a dialog before answering it. */
        public static Consumer<Object> userInput = message -> { };

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            synchronized (Dialogs.class) {
                shown.add(descriptor);
                // userInput runs before the answer is chosen, so a test can fill in a dialog's
                // panel the way a user would before pressing OK.
                userInput.accept(descriptor.getMessage());
                // Answers are used in queue order. With [OK, NO] queued, the first dialog gets OK,
                // the second NO and the third YES.
                return answers.isEmpty() ? NotifyDescriptor.YES_OPTION : answers.remove(0);
            }
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            // Code that needs a real dialog window fails at once instead of blocking the test.
            throw new UnsupportedOperationException("no windows in tests");
        }

        /**
         * @return the messages shown so far, as text
         */
        public static synchronized List<String> messages() {
            List<String> messages = new ArrayList<>();
            shown.forEach(d -> messages.add(String.valueOf(d.getMessage())));
            return messages;
        }

        public static synchronized void reset() {
            shown.clear();
            answers.clear();
            userInput = message -> { };
        }
    }

    /**
     * Puts the recording dialog displayer in the default lookup and clears its record.
     */
    public static void useRecordingDialogs() {
        // The displayer is replaced in the default lookup, and reset is still needed because the
        // static lists keep earlier tests' records.
        MockServices.setServices(Dialogs.class);
        Dialogs.reset();
    }

    /**
     * Writes a project folder: project.xml naming the document, and the document.
     */
    public static File writeProject(File parent, String name, String documentHtml) throws IOException {
        File dir = new File(parent, name);
        // The mkdirs result is ignored, so an existing folder is reused.
        dir.mkdirs();
        // For the name "p" this writes p/project.xml naming documentFile "p.html", then p/p.html
        // with the given HTML.
        Files.writeString(new File(dir, CuratorProject.PROJECT_FILE).toPath(),
                "<c:projectDescriptor xmlns:c=\"http://www.beldetia.com/chemcurator\" projectName=\"" + name
                + "\" documentFile=\"" + name + ".html\"/>", StandardCharsets.UTF_8);
        Files.writeString(new File(dir, name + ".html").toPath(), documentHtml, StandardCharsets.UTF_8);
        return dir;
    }

    /**
     * Waits up to 30 s for work done in the background; a condition that throws (e.g. reading a
     * file while it is being written) counts as not yet met.
     */
    public static void waitFor(Callable<Boolean> condition) throws InterruptedException {
        // The condition is tested at once, then up to 300 times 100 ms apart, which gives the 30 s
        // limit.
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception notYet) {
                // not yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Finds the project through ProjectManager, opens it and runs its opened hook.
     */
    public static CuratorProject open(File dir) throws IOException {
        // toFileObject requires a normalized file. The cast fails if the folder is not a
        // CuratorProject.
        CuratorProject project = (CuratorProject) ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(dir)));
        OpenProjects.getDefault().open(new Project[]{project}, false);
        // the hook is created first: creating it sets up the trampoline
        ProjectOpenedHook hook = project.getLookup().lookup(ProjectOpenedHook.class);
        ProjectOpenedTrampoline.DEFAULT.projectOpened(hook);
        return project;
    }

    /**
     * @return the components of that type inside the container, at any depth
     */
    public static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search is depth-first: a matching container is added before any matches inside it.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Until closed, the calling thread's window manager gives this main window (headless there is
     * none) and passes everything else to the real one.
     */
    public static MockedStatic<WindowManager> mainWindow(Frame frame) {
        // delegatesTo makes every call that is not stubbed go to the real window manager.
        WindowManager windows = mock(WindowManager.class, delegatesTo(WindowManager.getDefault()));
        doReturn(frame).when(windows).getMainWindow();
        // Mockito's static mock acts only on the current thread, and the caller must close it to
        // restore getDefault.
        MockedStatic<WindowManager> windowManager = mockStatic(WindowManager.class);
        windowManager.when(WindowManager::getDefault).thenReturn(windows);
        return windowManager;
    }

    /**
     * The wizard panel refuses its input with this message.
     */
    public static void assertRefused(WizardDescriptor.ValidatingPanel<?> panel, String message) {
        // The message must match exactly.
        assertEquals(message, assertThrows(WizardValidationException.class, panel::validate).getMessage());
    }
}

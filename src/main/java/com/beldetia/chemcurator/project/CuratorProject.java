/*
 * Represents one project folder whose project.xml is read into a JAXB descriptor when the object
 * is built and written back by persist. Other classes change the descriptor in memory and then
 * call persist or setDirty. That call sets a shared project's dirty flag, refreshes the node on
 * the Swing thread, and writes the XML, in the background when called from the event thread.
 * Static helpers map a file or data object to its project through ProjectManager, build paths
 * inside the folder, and save molecule files in the background. Delete and rename close the
 * project first and then work on the folder under file locks; rename reopens the project
 * afterwards.
 */
package com.beldetia.chemcurator.project;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.chemcurator.project.xml.ProjectDescriptor;
import com.beldetia.chemcurator.project.xml.ProjectSharing;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.LifecycleManager;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

public final class CuratorProject implements Project {

    private static final Logger logger = Logger.getLogger(CuratorProject.class.getName());
    /**
     * One background processor shared by persist, handleRename and saveChanges, so disk work
     * started on the Swing event thread runs here instead.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor(CuratorProject.class);

    public static final String PROJECT_FILE = "project.xml";
    public static final String MARKUSH_FORMAT = "mrv";
    public static final String EXAMPLES_FORMAT = "sdf";
    /**
     * Structure lists use the same extension as examples files, so getExamplesFile and
     * getStructureListFile resolve the same name to the same path.
     */
    public static final String STRUCTURE_LIST_FORMAT = "sdf";
    public static final String DOCUMENT_FORMAT = "html";
    public static final String NOTES_FORMAT = "notes";
    public static final String NOTES_FILE = "project.notes";

    private final FileObject projectDir;
    private final ProjectDescriptor projectDescriptor;

    private Lookup lookup;
    private ProjectNode projectNode;

    /**
     * Throws FileNotFoundException when the folder has no project.xml;
     * CuratorProjectFactory.loadProject logs that case and returns null.
     */
    CuratorProject(final FileObject projectDir) throws JAXBException, FileNotFoundException {
        FileObject projectFile = projectDir.getFileObject(PROJECT_FILE);
        if (projectFile == null) {
            throw new FileNotFoundException("Project xml is not found.");
        }
        this.projectDir = projectDir;
        // getUnmarshaller logs a JAXB setup failure and returns null instead of throwing.
        final Unmarshaller unmarshaller = getUnmarshaller();
        // Read from the file's URL, so the unmarshaller closes the stream it opens.
        this.projectDescriptor = (ProjectDescriptor) unmarshaller.unmarshal(projectFile.toURL());
        projectDescriptor.validate();
    }

    @Override
    public FileObject getProjectDirectory() {
        return this.projectDir;
    }

    @Override
    public Lookup getLookup() {
        // Built on first request and reused afterwards; each of the four services keeps a
        // reference to this project.
        if (lookup == null) {
            lookup = Lookups.fixed(
                    new ProjectInfo(this),
                    new ProjectLogicalViewProvider(this),
                    new CuratorProjectOpenedHook(this),
                    new ProjectActionProvider(this));
        }
        return lookup;
    }

    public ProjectDescriptor getDescriptor() {
        return projectDescriptor;
    }

    public static String getContextKey(final DataObject dataObject) {
        return getContextKey(dataObject.getPrimaryFile());
    }

    /**
     * A plain file is mapped to its parent folder's project by findProject, which throws
     * CorruptedProjectDescriptorException when loading fails.
     */
    public static String getContextKey(final FileObject fo) {
        return findProject(fo).getContextKey();
    }

    public String getContextKey() {
        // The class does not override hashCode, so the key is this instance's identity hash
        // written in decimal; it identifies the loaded object, not the folder path.
        return String.valueOf(this.hashCode());
    }

    /**
     * Without a sharing element the project is LOCAL; otherwise the dirty flag chooses between
     * SHARED_DIRTY and SHARED_CLEAN. ProjectActionProvider allows rename only for LOCAL.
     */
    public ProjectStatus getProjectStatus() {
        final ProjectSharing projectSharing = projectDescriptor.getProjectSharing();
        if (projectSharing == null) {
            return ProjectStatus.LOCAL;
        }
        return projectSharing.isDirty() ? ProjectStatus.SHARED_DIRTY : ProjectStatus.SHARED_CLEAN;
    }

    String getName() {
        return this.projectDescriptor.getProjectName();
    }

    void setProjectNode(ProjectNode projectNode) {
        this.projectNode = projectNode;
    }

    /**
     * Marks a shared project dirty by persisting it.
     */
    public void setDirty() {
        this.persist();
    }

    /**
     * Persist the project.xml to disk and marks a shared project dirty too. To persist
     * project.xml without marking it as dirty, call {@code persist(false)}.
     */
    public void persist() {
        this.persist(true);
    }

    /**
     * The dirty flag is set before the XML is written, so it is saved along with the file; for
     * example, persist(false) on a shared project writes dirty as false.
     */
    public void persist(boolean dirty) {
        final ProjectSharing sharing = projectDescriptor.getProjectSharing();
        if (sharing != null) {
            sharing.setDirty(dirty);
        }
        if (projectNode != null) {
            SwingUtilities.invokeLater(() -> projectNode.refreshDisplay());
        }
        // The path is fixed now, before any background run; the directory check below skips the
        // write if the folder has been removed in the meantime, for example by handleDelete.
        File projectXml = new File(FileUtil.toFile(this.projectDir), PROJECT_FILE);
        Runnable marshal = () -> {
            if (projectXml.getParentFile().isDirectory()) {
                try {
                    CuratorProject.getMarshaller().marshal(this.projectDescriptor, projectXml);
                } catch (Exception e) {
                    // When the write runs on the request processor, this exception stays on that
                    // thread and does not reach the caller of persist; when run inline, it
                    // propagates to the caller.
                    throw new CorruptedProjectDescriptorException(e.getMessage(), e);
                }
            }
        };
        // From the Swing event thread the write is asynchronous, so persist returns before
        // project.xml changes; from any other thread it completes before persist returns.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.execute(marshal);
        } else {
            marshal.run();
        }
    }

    /**
     * Creates a new JAXBContext on every call; logs any JAXBException and returns null.
     */
    static Unmarshaller getUnmarshaller() {
        try {
            JAXBContext context = JAXBContext.newInstance(ProjectDescriptor.class);
            return context.createUnmarshaller();
        } catch (JAXBException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Same as getUnmarshaller, but the marshaller writes indented XML; it returns null when the
     * context cannot be created.
     */
    static Marshaller getMarshaller() {
        try {
            JAXBContext context = JAXBContext.newInstance(ProjectDescriptor.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            return marshaller;
        } catch (JAXBException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    public static <T extends DataObject> T createDataObjectFromFile(final File file) {
        // FileUtil.toFileObject gives null for a file not present on disk.
        return createDataObjectFromFile(FileUtil.toFileObject(file));
    }

    private static <T extends DataObject> T createDataObjectFromFile(final FileObject fileObject) {
        try {
            // The unchecked cast relies on the caller's type argument, so a wrong type shows up as
            // ClassCastException where the result is used.
            return (T) DataObject.find(fileObject);
        } catch (DataObjectNotFoundException ex) {
            logger.log(Level.INFO, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * A single project gets a message naming it, and several get a message with their count. Only
     * a YES answer deletes them, one by one in list order, on the calling thread.
     */
    public static void delete(List<CuratorProject> projects) {
        String msg = projects.size() == 1
                ? Bundle.deleteMessage(projects.get(0).getName())
                : Bundle.multipleDeleteMessage(projects.size());
        int response = NbDialogHandler.showConfirmDialog(
                msg, Bundle.deleteTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {
            projects.forEach(p -> p.handleDelete());
        }
    }

    public void delete() {
        // A single delete goes through the same confirmation dialog as a multiple delete.
        delete(Arrays.asList(this));
    }

    public void handleDelete() {
        // The project is closed first, which also saves all open changes, and the folder is then
        // deleted under its lock. An IOException is only logged, so the caller is never told about
        // the failure.
        this.close();
        try {
            FileLock lock = this.projectDir.lock();
            try {
                this.projectDir.delete(lock);
            } finally {
                lock.releaseLock();
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "ChemCurator failed to delete project folder: " + this.projectDir, ex);
        }
    }

    /**
     * Returns without changes when the dialog is cancelled, the name is blank or unchanged, the
     * target folder exists, or the parent folder is not writable; the last two cases show a
     * warning.
     */
    public void rename() throws IOException {
        String newProjectName = (String) JOptionPane.showInputDialog(
                WindowManager.getDefault().getMainWindow(),
                Bundle.renameLabel(),
                Bundle.renameTitle(),
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                this.projectDescriptor.getProjectName());
        // checking if not canceled
        if (newProjectName == null) {
            return;
        }
        // checking for a non-blank, changed name
        if (StringUtils.isBlank(newProjectName) || newProjectName.equals(getName())) {
            return;
        }
        // The new folder is a sibling of the current one, named exactly as typed; for example,
        // /work/Alpha renamed to Beta becomes /work/Beta.
        File newProjectDir = new File(FileUtil.toFile(this.projectDir.getParent()), newProjectName);
        if (newProjectDir.exists()) {
            String msgParam = newProjectDir.getPath();
            NbDialogHandler.showWarningMessageDialog(Bundle.renameFailedExistingProject(msgParam), Bundle.renameFailedTitle());
            return;
        }
        if (!newProjectDir.getParentFile().canWrite()) {
            String msgParam = newProjectDir.getParentFile().getPath();
            NbDialogHandler.showWarningMessageDialog(Bundle.renameFailedCantWrite(msgParam), Bundle.renameFailedTitle());
            return;
        }
        handleRename(newProjectName);
    }

    /**
     * The steps run in this order: close, rename the document, update and persist the descriptor
     * while the folder still has its old name, rename the folder, invalidate data objects, and
     * reopen.
     */
    void handleRename(String newProjectName) throws IOException {
        this.close();
        Callable<Void> callable = () -> {
            // rename document file and set current document file name in project.xml
            FileObject document = this.projectDir.getFileObject(this.projectDescriptor.getDocumentFileName());
            FileLock lock = null;
            try {
                lock = document.lock();
                // The document's base name becomes the project name, so entering Beta gives
                // Beta.html.
                document.rename(lock, newProjectName, DOCUMENT_FORMAT);
                lock.releaseLock();
            } finally {
                if (lock != null) {
                    lock.releaseLock();
                }
            }
            projectDescriptor.setDocumentFileName(document.getNameExt());
            projectDescriptor.setProjectName(newProjectName);
            // The callable always runs off the Swing event thread, either on the processor or
            // inline, so this persist writes synchronously into the folder before it is renamed.
            this.persist();

            // rename project folder
            try {
                lock = this.projectDir.lock();
                // A null extension leaves the renamed folder without one.
                this.projectDir.rename(lock, newProjectName, null);
            } finally {
                if (lock != null) {
                    lock.releaseLock();
                }
            }

            // invalidate data objects
            FileObject children[] = this.projectDir.getChildren();
            for (FileObject fo : children) {
                DataObject.find(fo).setValid(false);
            }
            // The same instance is reopened on the Swing event thread after the folder rename.
            SwingUtilities.invokeLater(() -> OpenProjects.getDefault().open(new Project[]{this}, false));
            return null;
        };
        // Called on the event thread, the work is scheduled and this method returns before it
        // finishes, so its errors never reach the caller. On other threads it runs inline and any
        // exception is wrapped in an IOException.
        if (SwingUtilities.isEventDispatchThread()) {
            requestProcessor.schedule(callable, 0, TimeUnit.MILLISECONDS);
        } else {
            try {
                callable.call();
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }
    }

    public void close() {
        // All modified documents are saved before the project is closed, so closing the project's
        // windows later does not drop unsaved edits.
        LifecycleManager.getDefault().saveAll();
        OpenProjects.getDefault().close(new Project[]{this});
    }

    public static CuratorProject findProject(DataObject dataObject) {
        return findProject(dataObject.getPrimaryFile());
    }

    public static CuratorProject findProject(FileObject fo) {
        // A file maps to its parent folder, so only files directly inside the project folder
        // resolve to the project; a file in a subfolder resolves against that subfolder.
        FileObject projectDir = fo.isFolder() ? fo : fo.getParent();
        try {
            // The cast assumes the folder was loaded by CuratorProjectFactory.
            return (CuratorProject) ProjectManager.getDefault().findProject(projectDir);
        } catch (IOException | IllegalArgumentException ex) {
            throw new CorruptedProjectDescriptorException(ex);
        }
    }

    public File getDocumentFile() {
        return new File(FileUtil.toFile(this.projectDir), this.projectDescriptor.getDocumentFileName());
    }

    public File getMarkushFile(String name) {
        return getFile(name, MARKUSH_FORMAT);
    }

    public File getExamplesFile(String name) {
        return getFile(name, EXAMPLES_FORMAT);
    }

    public File getStructureListFile(String name) {
        return getFile(name, STRUCTURE_LIST_FORMAT);
    }

    public File getNotesFile() {
        return new File(FileUtil.toFile(this.projectDir), CuratorProject.NOTES_FILE);
    }

    private File getFile(String name, String ext) {
        // For example, getMarkushFile("scaffold") gives scaffold.mrv inside the project folder.
        return new File(FileUtil.toFile(this.projectDir), name.concat(".").concat(ext));
    }

    public static void saveChanges(FileObject file, List<Molecule> molecules) {
        // The export format is the file's own extension, for example sdf for a .sdf file.
        saveChanges(file, new MoleculeFileSaver(molecules, file.getExt()));
    }

    public static void saveChanges(FileObject file, FileSaver saver) {
        // Returns at once; the write, the dirty marking and the progress display all happen on the
        // background processor.
        requestProcessor.execute(() -> {
            ProgressHandle progr = ProgressHandle.createHandle("Saving " + file.getNameExt());
            progr.start();
            logger.log(Level.FINE, "Saving {0}...", file.getPath());
            FileLock lock = null;
            try {
                lock = file.lock();
                // The stream is closed before the project is marked dirty, and setDirty is reached
                // only when the write succeeded; an IOException is logged and not rethrown.
                try (OutputStream out = file.getOutputStream(lock)) {
                    saver.save(out);
                }
                // Because this runs on the processor and not on the event thread, setDirty writes
                // project.xml before the lock is released.
                CuratorProject.findProject(file).setDirty();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to save " + file.getNameExt() + ".", e);
            } finally {
                // The lock is released and the progress handle finished even when locking or
                // writing fails.
                if (lock != null) {
                    lock.releaseLock();
                }
                progr.finish();
            }
        });
    }

    private static class MoleculeFileSaver implements FileSaver {

        private final List<Molecule> molecules;
        private final String format;

        public MoleculeFileSaver(List<Molecule> molecules, String format) {
            this.molecules = molecules;
            this.format = format;
        }

        @Override
        public void save(OutputStream out) throws IOException {
            MolExporter exporter = new MolExporter(out, format);
            // The exporter is closed even if writing a molecule throws.
            try {
                for (Molecule mol : molecules) {
                    exporter.write(mol);
                }
            } finally {
                exporter.close();
            }
        }
    }

    /**
     * Writes the whole file content to the given stream; saveChanges opens the stream and closes
     * it afterwards.
     */
    public static interface FileSaver {
        public void save(OutputStream out) throws IOException;
    }
}

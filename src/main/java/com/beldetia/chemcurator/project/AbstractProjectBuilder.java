/*
 * Builds a project folder from a source document on a background thread. start hands build to a
 * shared request processor. build then runs fixed steps: ensure the folder, get the input from the
 * subclass, copy it to "resources", optionally preprocess it, annotate it into an HTML document,
 * write project.xml, create an empty notes file, run the finish hook, and open the project when a
 * display exists. Any exception deletes the whole project folder. The progress monitor is finished
 * in every case. Subclasses must supply obtainInputFile and may override preprocessInputFile and
 * finish.
 */
package com.beldetia.chemcurator.project;

import beldetia.naming.document.D2SOptions;
import beldetia.naming.document.D2SOptionsParser;
import beldetia.naming.document.annotate.DocumentAnnotatorOptions;
import beldetia.naming.document.osr.Clide;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.document.CuratorDocumentAnnotator;
import com.beldetia.chemcurator.options.DocumentAnnotationOptionsPanel;
import com.beldetia.chemcurator.project.xml.ProjectDescriptor;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Range;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

/**
 * Common operations performed to create a ChemCurator project from a chemical document.
 */
public abstract class AbstractProjectBuilder {

    private static final Logger logger = Logger.getLogger(AbstractProjectBuilder.class.getName());
    /**
     * Shared by all builders; the throughput of 10 lets up to ten builds run at the same time.
     */
    protected static final RequestProcessor requestProcessor = new RequestProcessor(AbstractProjectBuilder.class.getName(), 10);

    private final File projectFolder;
    private final File documentFile;
    /**
     * Assigned only inside build: first the obtained file, then the preprocessed one, which
     * annotate reads; it is null before build runs.
     */
    private File inputFile;
    protected final ProjectBuilderProgressMonitor progressMonitor;
    private final DocumentAnnotatorOptions annotatorOpts;

    protected AbstractProjectBuilder(String source, File projectFolder) {
        this(source, projectFolder, null);
    }

    /**
     * Constructor.
     * @param source the selected file or resource name
     * @param projectFolder destination folder of the project
     * @param pageRange the page range to process from multi-page formats
     * (e.g., PDF); may be null
     */
    protected AbstractProjectBuilder(String source, File projectFolder, Range<Integer> pageRange) {
        this.projectFolder = projectFolder;
        // The document is named after the folder, e.g. folder "acme" gives acme/acme.html, and
        // createProjectXml records that name.
        documentFile = new File(projectFolder, projectFolder.getName() + ".html");
        // With no display, an anonymous monitor with only the interface's default behaviour is
        // used; otherwise a visible monitor labelled with the source.
        if (GraphicsEnvironment.isHeadless()) {
            progressMonitor = new ProjectBuilderProgressMonitor() {};
        } else {
            progressMonitor = new ProjectBuilderProgressMonitorImpl(source);
        }
        // Fixed per builder; a range of 3..7 gives pages 3 to 7, no range passes null for both,
        // and the monitor is registered so annotation progress reaches it.
        annotatorOpts = new DocumentAnnotatorOptions.Builder()
                .structureFormat("cxsmiles:Ttype,+c")
                .nameStructureFormat("cxsmiles:Ttype:name")
                .firstPage(pageRange != null ? pageRange.getMinimum() : null)
                .lastPage(pageRange != null ? pageRange.getMaximum() : null)
                .setListener(progressMonitor)
                .build();
    }

    /**
     * Returns at once; the actual work runs later on a requestProcessor thread.
     */
    protected void start() {
        //hack, so the Lookup loads the ProxySelector instance
        Lookup.getDefault().lookup(ProxySelector.class);
        requestProcessor.execute(this::build);
    }

    /**
     * Final so the step order stays fixed: annotate needs inputFile, createProjectXml uses the
     * document file name, and openProject relies on the files written before it.
     */
    protected final void build() {
        try {
            checkProjectFolder();
            inputFile = obtainInputFile();
            // copy file to "resources" subfolder:
            FileUtils.copyFileToDirectory(inputFile, new File(projectFolder, "resources"));
            // Preprocessing runs after the copy, so "resources" keeps the file exactly as
            // obtained.
            inputFile = preprocessInputFile(inputFile);
            annotate();
            createProjectXml();
            createNotesFile();
            finish();
            if (!GraphicsEnvironment.isHeadless()) {
                openProject();
            }
        } catch (Exception e) {
            // A failure in any step, including the subclass hooks, deletes the folder, even if it
            // existed before the build started.
            logger.log(Level.SEVERE, "ChemCurator failed to create project: {0}", projectFolder);
            logger.log(Level.SEVERE, e.getMessage(), e);
            removeProjectFolder();
        } finally {
            // The monitor is finished on both success and failure.
            progressMonitor.finish();
        }
    }

    //implement to provide input file
    protected abstract File obtainInputFile() throws IOException;

    //optional preprocessing step
    protected File preprocessInputFile(File input) throws IOException {
        // By default no preprocessing is done and the input is returned unchanged.
        return input;
    }

    private void checkProjectFolder() throws IOException {
        // mkdirs returns false both for an existing folder and for a failed creation, so only the
        // exists check decides; an existing folder is accepted.
        if (projectFolder.mkdirs()) {
            logger.log(Level.FINE, "Project folder was created: {0}", projectFolder);
        }
        if (!projectFolder.exists()) {
            throw new IOException("Project folder does not exist.");
        }
    }

    private void annotate() throws IOException {
        progressMonitor.setDisplayName(String.format("Annotating document (%s)", projectFolder.getName()));
        logger.log(Level.INFO, "Creating project: {0}", projectFolder.getName());
        logger.log(Level.INFO, "Annotating document: {0}", inputFile.getAbsolutePath());
        // The stored option string is parsed below; an unknown option becomes an
        // IllegalArgumentException, which build's catch also handles.
        String optsStr = DocumentAnnotationOptionsPanel.getAnnotationOptions();
        logger.log(Level.INFO, "Annotation options: {0}", optsStr);
        final D2SOptions d2sOpts = getD2sOptions(optsStr);
        // Must run before getCLiDEExecutable so the lookup sees the configured path.
        setClidePath();
        // The CLiDE path is only logged; a missing CLiDE does not stop annotation.
        if (d2sOpts.enableClide != D2SOptions.OnOffDefault.Off) {
            String clidePath = Clide.getCLiDEExecutable();
            if (clidePath == null) {
                logger.info("CLiDE is not found.");
            } else {
                logger.log(Level.INFO, "CLiDE path: {0}", clidePath);
            }
        }
        // Annotates the input document and saves it to the document file
        CuratorDocumentAnnotator.annotate(inputFile, documentFile, annotatorOpts, d2sOpts);
    }

    private void createProjectXml() throws JAXBException {
        progressMonitor.setDisplayName(String.format("Creating project context (%s)", projectFolder.getName()));
        logger.log(Level.INFO, "Creating project context ({0})", projectFolder.getName());
        final ProjectDescriptor projectDescriptor = new ProjectDescriptor();
        projectDescriptor.setDocumentFileName(documentFile.getName());
        projectDescriptor.setProjectName(projectFolder.getName());
        Marshaller marshaller = CuratorProject.getMarshaller();
        // Stores the document file name and project name in the folder's project.xml.
        marshaller.marshal(projectDescriptor, new File(projectFolder, "project.xml"));
    }

    private void openProject() throws IOException {
        progressMonitor.setDisplayName(String.format("Opening project (%s)", projectFolder.getName()));
        logger.log(Level.INFO, "Opening project ({0})", projectFolder.getName());
        CuratorProject project = CuratorProjectFactory.openProject(projectFolder);
        ProjectUtils.openDocument(project);
    }

    //implement advanced finalization steps
    protected void finish() {
    }

    //project folder getter
    public File getProjectFolder() {
        return projectFolder;
    }

    //progress monitor getter
    public ProjectBuilderProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    private void createNotesFile() throws IOException {
        File notesFile = new File(projectFolder, "project.notes");
        // Creates the file only if it is absent; the boolean result is ignored, so existing notes
        // are kept.
        notesFile.createNewFile();
    }

    //TODO: move to utility
    public static void setClidePath() {
        // Reads the preference on every call, so a changed path takes effect at the next
        // annotation.
        String clidePath = CuratorPreferences.getProperty("clide.path");
        Clide.setCLiDEExecutable(clidePath);
    }

    //TODO: move to initialization
    private static D2SOptions getD2sOptions(String optsStr) {
        try {
            // An unknown option is rethrown unchecked as IllegalArgumentException.
            D2SOptions d2sOpts = D2SOptionsParser.parseOptions(optsStr);
            boolean bundledClide = CuratorPreferences.getBooleanProperty("clide.bundled");
            // The extra CLiDE argument is set only when the bundled preference is on and a display
            // exists; otherwise the parsed arguments stay as they are.
            if (bundledClide && !GraphicsEnvironment.isHeadless()) {
                d2sOpts.clideCommandLineArguments = new String[]{"--integration-challenge=LCDiE_ofr_uCarotrhCme"};
            }
            return d2sOpts;
        } catch (D2SOptionsParser.UnknownOptionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    //removes the project folder in case of failure
    private void removeProjectFolder() {
        try {
            // Deletes the folder recursively; a failure here is only logged, so the build's own
            // error handling still completes.
            FileUtils.forceDelete(projectFolder);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}

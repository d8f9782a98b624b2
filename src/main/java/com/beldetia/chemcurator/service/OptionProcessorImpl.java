/*
 * Declares four command line options to the NetBeans sendopts framework and carries them out. The
 * options build a project from a local source file, open a local or shared project by name, upload
 * a local project, and download a patent into a project folder. The framework asks getOptions for
 * the option set, then calls process with the values given for each option that was used. process
 * handles the options in a fixed order: create, open, share, then download. Each handler checks
 * its value count first and reports failures as CommandException with exit code 1. Create, share
 * and download call the lifecycle exit on success, while open does not.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.BatchProjectBuilder;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorProjectFactory;
import com.beldetia.chemcurator.project.ProjectUtils;
import com.beldetia.chemcurator.project.sharing.ProjectMetadata;
import com.beldetia.chemcurator.project.sharing.ProjectSharingException;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;
import com.beldetia.markushsuite.patent.google.GooglePatentRequester;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsDownloader;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.LifecycleManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.openide.util.NetworkSettings;
import org.openide.util.lookup.ServiceProvider;

/**
 *
 * Processes options passed to the application via command line.
 */
@ServiceProvider(service = OptionProcessor.class)
public class OptionProcessorImpl extends OptionProcessor {

    static final Logger logger = Logger.getLogger(OptionProcessorImpl.class.getName());

    /**
     * Error exit code.
     */
    private final int ERROR_EXIT_CODE = 1;

    /**
     * The four option handles are built once in the constructor. process finds values by these
     * same instances, so they must be the objects returned from getOptions.
     */
    private final Option createProject;

    private final Option openProject;

    private final Option shareProject;

    private final Option downloadPatent;

    /**
     * The two provider names accepted as the first downloadPatent value.
     */
    private final String IFI_CLAIMS_OPTION = "IFIClaims";
    private final String GOOGLE_PATENT_OPTION = "GooglePatents";

    /**
     * Constructor
     */
    public OptionProcessorImpl() {
        createProject = initCreateProjectOption();
        openProject = initOpenProjectOption();
        shareProject = initShareProjectOption();
        downloadPatent = initDownloadPatentOption();
    }

    private static Option initCreateProjectOption() {
        // additionalArguments lets the option take any number of trailing values. The exact count
        // each command needs is checked later by its handler.
        Option createProject = Option.additionalArguments('c', "createProject");
        createProject = Option.displayName(createProject, "", "-c, --createProject <sourceFile> <projectDir>");
        createProject = Option.shortDescription(createProject, "", "Annotates the specified local file and creates a new ChemCurator project.");
        return createProject;
    }

    private static Option initOpenProjectOption() {
        Option openProject = Option.additionalArguments('o', "openProject");
        openProject = Option.displayName(openProject, "", "-o, --openProject <projectName>");
        openProject = Option.shortDescription(openProject, "", "Opens the specified project or downloads it from the Integration Server (if a local copy is not found).");
        return openProject;
    }

    private static Option initShareProjectOption() {
        Option shareProject = Option.additionalArguments('s', "shareProject");
        shareProject = Option.displayName(shareProject, "", "-s, --shareProject <projectDir>");
        shareProject = Option.shortDescription(shareProject, "", "Uploads the specified local project to the Integration Server.");
        return shareProject;
    }

    private static Option initDownloadPatentOption() {
        Option downloadPatent = Option.additionalArguments('d', "downloadPatent");
        downloadPatent = Option.displayName(downloadPatent, "", "-d, --downloadPatent <dataProvider> <patentNumber> <projectDir>");
        downloadPatent = Option.shortDescription(downloadPatent, "", "Downloads the specified patent from Google Patents or IFI Claims and creates a new ChemCurator project.");
        return downloadPatent;
    }

    @Override
    protected Set<Option> getOptions() {
        // Returns a new set on each call, built from the same four instances.
        return Sets.newHashSet(createProject, downloadPatent, openProject, shareProject);
    }

    @Override
    protected void process(Env env, Map<Option, String[]> map) throws CommandException {
        // The map holds only the options present on the command line, so a null entry means that
        // option was not given.
        String[] createParams = map.get(createProject);
        if (createParams != null) {
            createProject(createParams);
        }

        String[] openParams = map.get(openProject);
        if (openParams != null) {
            openProject(openParams);
        }
        
        String[] shareParams = map.get(shareProject);
        if (shareParams != null) {
            shareProject(shareParams);
        }

        String[] downloadParams = map.get(downloadPatent);
        if (downloadParams != null) {
            downloadPatent(downloadParams);
        }
    }

    /**
     * Requires exactly two values, the source file and then the project folder, for example -c
     * paper.pdf /tmp/proj. Any other count fails with the usage text.
     */
    private void createProject(String[] params) throws CommandException {
        if (params.length != 2) {
            throw new CommandException(ERROR_EXIT_CODE, "Invalid parameter count. Usage: --createProject <sourceFile> <projectDir>");
        }

        String filePath = params[0];
        String projectDir = params[1];

        // TODO: error handling
        BatchProjectBuilder.build(filePath, projectDir);
        // Reached only after the build call returns, and ends the application.
        LifecycleManager.getDefault().exit();
    }

    /**
     * Requires one project name. The name is trimmed and resolved under the default save location,
     * so " Proj " maps to the folder Proj there. An existing folder is opened and its document
     * shown. Otherwise the shared project with that name is downloaded into that path. IOException
     * and ProjectSharingException are turned into CommandException with their message.
     */
    private void openProject(String[] params) throws CommandException {
        if (params.length != 1) {
            throw new CommandException(ERROR_EXIT_CODE, "Invalid parameter count. Usage: --openProject <projectName>");
        }

        String projectName = params[0].trim();

        File projectDir = new File(CuratorPreferences.getDefaultSaveLocation() + File.separator + projectName);
        try {
            if (projectDir.isDirectory()) {
                logger.log(Level.INFO, "Local project found: {0}", projectDir);
                CuratorProject project = CuratorProjectFactory.openProject(projectDir);
                ProjectUtils.openDocument(project);
            } else {
                logger.log(Level.INFO, "Local project not found: {0}", projectDir);
                ProjectSharingService sharingService
                        = Lookup.getDefault().lookup(ProjectSharingService.class);

                ProjectMetadata sharedProject = findSharedProject(sharingService, projectName);
                logger.log(Level.INFO, "Downloading shared project \"{0}\" (ID: {1}) to {2}...",
                        new Object[]{sharedProject.getName(), sharedProject.getId(), projectDir});
                // The project is only downloaded into the local folder; this branch does not open
                // it.
                sharingService.downloadProject(sharedProject.getId(), projectDir);
            }
        } catch (ProjectSharingException | IOException ex) {
            throw new CommandException(ERROR_EXIT_CODE, ex.getMessage());
        }
    }

    /**
     * Compares names case-insensitively and trims the shared names, so "proj" matches a shared
     * project named " Proj ". No match throws CommandException. Several matches log a warning, and
     * the first one in the service's list order is returned.
     */
    private ProjectMetadata findSharedProject(ProjectSharingService sharingService, String projectName)
            throws CommandException, ProjectSharingException {
        List<ProjectMetadata> matchingSharedProjects = sharingService.getProjectMetadataList()
                .stream()
                .filter(sharedProject -> projectName.equalsIgnoreCase(sharedProject.getName().trim()))
                .collect(Collectors.toList());
        if (matchingSharedProjects.isEmpty()) {
            throw new CommandException(ERROR_EXIT_CODE, String.format("Shared project \"%s\" not found.", projectName));
        }
        if (matchingSharedProjects.size() > 1) {
            logger.log(Level.WARNING, "Multiple shared projects found with the same name, the first one will be downloaded.");
        }
        return matchingSharedProjects.get(0);
    }

    /**
     * Requires one folder path, which is normalized before the project manager is asked for the
     * project in it. A path with no file object, or a folder holding no project, ends with "No
     * project found".
     */
    private void shareProject(String[] params) throws CommandException, IllegalArgumentException {
        if (params.length != 1) {
            throw new CommandException(ERROR_EXIT_CODE, "Invalid parameter count. Usage: --shareProject <projectDir>");
        }

        try {
            FileObject fileObject = FileUtil.toFileObject(FileUtil.normalizeFile(new File(params[0])));
            CuratorProject project = fileObject == null ? null : (CuratorProject) ProjectManager.getDefault().findProject(fileObject);
            if (project == null) {
                throw new CommandException(ERROR_EXIT_CODE, String.format("No project found in %s.", params[0]));
            }
            ProjectSharingService projectSharingService = Lookup.getDefault().lookup(ProjectSharingService.class);
            // A project without a sharing record is shared as a new project. One that has a record
            // gets only its changes uploaded.
            if (project.getDescriptor().getProjectSharing() == null) {
                projectSharingService.share(project);
            } else {
                projectSharingService.uploadChanges(project);
            }
            // Exits only after the share or upload call returns. An IOException is reported as a
            // CommandException instead.
            LifecycleManager.getDefault().exit();
        } catch (IOException e) {
            throw new CommandException(ERROR_EXIT_CODE, e.getMessage());
        }
    }

    /**
     * Requires the provider, the patent number and the target folder, for example -d GooglePatents
     * US1234567 /tmp/p. The folder is created before the provider name is checked.
     */
    private void downloadPatent(String[] params) throws CommandException {
        if (params.length != 3) {
            throw new CommandException(ERROR_EXIT_CODE, "Invalid parameter count. Usage: --downloadPatent <dataProvider> <patentNumber> <projectDir>");
        }

        String patentNumber = params[1];
        File projectDir = new File(params[2]);
        // mkdirs returns false when the folder already exists, and that case is not treated as an
        // error.
        if (projectDir.mkdirs()) {
            logger.log(Level.FINE, "Project folder created: {0}", projectDir);
        }

        // A string switch compares with equals, so provider names must match case-sensitively. For
        // example, "googlepatents" falls through to the error.
        switch (params[0]) {
            case IFI_CLAIMS_OPTION:
                downloadIfiPatent(patentNumber, projectDir);
                break;
            case GOOGLE_PATENT_OPTION:
                downloadGooglePatent(patentNumber, projectDir);
                break;
            default:
                String msg = String.format("Unrecognized command line parameter: %s", params[0]);
                throw new CommandException(ERROR_EXIT_CODE, msg);
        }

        // Reached only when the chosen download finished without throwing.
        LifecycleManager.getDefault().exit();
    }

    /**
     * Reads the server address and credentials from preferences. It then checks reachability,
     * authentication and the patent number, in that order, stopping at the first failure with its
     * own message. Only after all three checks pass does it download to <patentNumber>.xml in the
     * project folder, for example US1234567.xml.
     */
    private void downloadIfiPatent(String patentNumber, File projectDir) throws CommandException {
        try {
            String serverUrl = CuratorPreferences.getProperty("ificlaims.server.url");
            String username = CuratorPreferences.getProperty("ificlaims.server.username");
            String password = CuratorPreferences.getPasswordProperty("ificlaims.server.password");
            IfiClaimsDownloader downloader = new IfiClaimsDownloader(serverUrl, username, password);

            // suppressAuthenticationDialog runs the check without the network layer showing a
            // login dialog, so a missing login makes the check fail instead of prompting.
            boolean connected = NetworkSettings.suppressAuthenticationDialog(() -> downloader.checkConnection());
            if (!connected) {
                throw new CommandException(ERROR_EXIT_CODE, "Failed to access IFI CLAIMS service. Please check your proxy settings (Tools -> Options... -> Proxy).");
            }

            boolean authenticated = NetworkSettings.suppressAuthenticationDialog(() -> downloader.checkAuthentication());
            if (!authenticated) {
                throw new CommandException(ERROR_EXIT_CODE, "Authentication failed. Please check your connection settings.");
            }

            if (!downloader.checkPatent(patentNumber)) {
                throw new CommandException(ERROR_EXIT_CODE, "Invalid patent number.");
            }

            File xmlFile = new File(projectDir, patentNumber + ".xml");
            downloader.download(patentNumber, xmlFile);
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(ERROR_EXIT_CODE, e.getMessage());
        }
    }

    /**
     * Follows the same order as the IFI path but needs no credentials: connection check, patent
     * check, then download into the project folder.
     */
    private void downloadGooglePatent(String patentNumber, File projectDir) throws CommandException {
        try {
            boolean connected = GooglePatentRequester.checkConnection();
            if (!connected) {
                throw new CommandException(ERROR_EXIT_CODE, "Failed to access Google Patents service. Please check your proxy settings (Tools -> Options... -> Proxy).");
            }

            if (!GooglePatentRequester.checkPatent(patentNumber)) {
                throw new CommandException(ERROR_EXIT_CODE, "Invalid patent number.");
            }

            GooglePatentRequester.download(patentNumber, false, projectDir);
        } catch (CommandException e) {
            // Only IOException is wrapped here. Runtime exceptions from the requester propagate as
            // they are.
            throw e;
        } catch (IOException e) {
            throw new CommandException(ERROR_EXIT_CODE, e.getMessage());
        }
    }

}

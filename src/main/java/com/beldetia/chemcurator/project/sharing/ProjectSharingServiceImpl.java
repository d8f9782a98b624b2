/*
 * Implements the sharing service: it validates credentials, publishes a local project to the
 * server, pushes and pulls project archives, and lists server metadata. Each transfer builds or
 * downloads a temporary zip and deletes it in a finally block. Each upload passes the returned id,
 * revision and last-modified time to updateProjectStatus, which records them in the project
 * descriptor and persists the project. share and uploadChanges run synchronously when headless and
 * on the shared RequestProcessor otherwise; downloads always run on the processor. Errors go
 * through showErrorDialog, which rethrows when headless instead of showing a dialog.
 */
package com.beldetia.chemcurator.project.sharing;

import beldetia.util.ZipFileUtils;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.CuratorProjectFactory;
import com.beldetia.chemcurator.project.ProjectUtils;
import com.beldetia.chemcurator.project.xml.ProjectDescriptor;
import com.beldetia.chemcurator.project.xml.ProjectSharing;
import com.beldetia.markush.util.ExtendedFileUtils;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ProjectSharingService.class)
public final class ProjectSharingServiceImpl implements ProjectSharingService {

    private static final Logger logger = Logger.getLogger(ProjectSharingServiceImpl.class.getName());

    /**
     * Static, so every instance submits its background transfers to the same processor.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor(ProjectSharingServiceImpl.class);

    @Override
    public void checkConnection(String serverUrl, String username, String password) throws ProjectSharingException {
        // The checks run in order, so only the first missing value is reported; the password uses
        // isEmpty rather than isBlank, so a password made only of spaces passes.
        if (StringUtils.isBlank(serverUrl)) {
            throw new ProjectSharingException("Service URL is empty.");
        }
        if (StringUtils.isBlank(username)) {
            throw new ProjectSharingException("Username is empty.");
        }
        if (StringUtils.isEmpty(password)) {
            throw new ProjectSharingException("Password is empty.");
        }
        // The new client is discarded; beyond the checks above, only an exception from this
        // constructor can make the check fail.
        new ProjectSharingClient(serverUrl, username, password);
    }

    @Override
    public void share(final CuratorProject project) {
        // Creates the server project and persists its id before uploading, so the descriptor
        // already names the remote project while the archive is sent; the second update replaces
        // it with the revision returned by the upload.
        Runnable command = () -> {
            try {
                ProjectDescriptor descriptor = project.getDescriptor();
                ProjectSharingClient client = new ProjectSharingClient();
                ProjectMetadata metadata = client.createProject(descriptor.getProjectName());
                updateProjectStatus(project, metadata);
                File archive = ProjectUtils.compressProjectToTempFile(project);
                try {
                    metadata = client.upload(metadata.getId(), archive);
                    updateProjectStatus(project, metadata);
                } finally {
                    // Deleted in finally, so the temporary archive is removed whether or not the
                    // upload succeeds.
                    ExtendedFileUtils.safeDelete(archive);
                }

                NbDialogHandler.showInfoMessageDialog(
                        Bundle.MSG_successfullSharing(metadata.getId()),
                        Bundle.TTL_successfullSharing());
            } catch (IOException | ProjectSharingException e) {
                // Any failure, including in the first status update or in compression, clears the
                // sharing entry so no half-created share stays recorded in the descriptor.
                removeSharing(project);
                showErrorDialog("Failed to share project.", e);
            }
        };
        // Headless runs execute on the caller's thread, so a failure rethrown by showErrorDialog
        // reaches the caller instead of ending on the processor thread.
        if (GraphicsEnvironment.isHeadless()) {
            command.run();
        } else {
            requestProcessor.execute(command);
        }
    }

    @Override
    public void showErrorDialog(String message, Exception e) {
        if (GraphicsEnvironment.isHeadless()) {
            // No dialog can be shown headless, so the cause is wrapped in an unchecked exception.
            throw new RuntimeException(e);
        } else {
            logger.log(Level.INFO, message, e);
            NbDialogHandler.showErrorMessageDialog(
                    String.format("%s%n%s", message, e.getMessage()),
                    "Project Sharing Error");
        }
    }

    @Override
    public void removeSharing(CuratorProject project) {
        // Clearing the entry and persisting marks the project as no longer shared.
        project.getDescriptor().setProjectSharing(null);
        project.persist(false);
    }

    @Override
    public void uploadChanges(final CuratorProject project) {
        Runnable command = () -> {
            try {
                ProjectSharingClient client = new ProjectSharingClient();
                File archive = ProjectUtils.compressProjectToTempFile(project);
                try {
                    // Uploads to the id already stored in the descriptor, so the project must have
                    // been shared before; unlike share, a failure leaves the stored sharing entry
                    // as it was.
                    ProjectMetadata metadata = client.upload(getSharingId(project), archive);
                    updateProjectStatus(project, metadata);
                } finally {
                    ExtendedFileUtils.safeDelete(archive);
                }
            } catch (IOException | ProjectSharingException e) {
                showErrorDialog("Failed to upload project changes.", e);
            }
        };

        if (GraphicsEnvironment.isHeadless()) {
            command.run();
        } else {
            requestProcessor.execute(command);
        }
    }

    /**
     * Builds a fresh sharing record from the server metadata, storing the last-modified date as
     * epoch milliseconds, then persists the project.
     */
    private void updateProjectStatus(CuratorProject project, ProjectMetadata metadata) throws IOException, ProjectSharingException {
        ProjectSharing sharing = new ProjectSharing();
        sharing.setId(metadata.getId());
        sharing.setRevision(metadata.getRevision());
        sharing.setLastModified(metadata.getLastModified().getTime());
        project.getDescriptor().setProjectSharing(sharing);
        project.persist(false);
    }

    @Override
    public ProjectMetadata getProjectMetadata(CuratorProject project) throws ProjectSharingException {
        // Requires the project to be shared already; the server is queried with the locally stored
        // id.
        long id = project.getDescriptor().getProjectSharing().getId();
        return new ProjectSharingClient().info(id);
    }

    @Override
    public List<ProjectMetadata> getProjectMetadataList() throws ProjectSharingException {
        return new ProjectSharingClient().list();
    }

    @Override
    public void downloadChanges(final CuratorProject project) {
        // Unlike share and uploadChanges, this always runs on the processor, even when headless.
        requestProcessor.execute(() -> {
            try {
                ProjectSharingClient client = new ProjectSharingClient();
                File archive = client.download(getSharingId(project));
                try {
                    // The downloaded archive replaces the project contents; the temporary file is
                    // removed either way.
                    ProjectUtils.replaceProject(project, archive);
                } finally {
                    ExtendedFileUtils.safeDelete(archive);
                }
            } catch (IOException | ProjectSharingException e) {
                showErrorDialog("Failed to download project changes.", e);
            }
            // Outside the try, so the project is reopened even after a failed download.
            OpenProjects.getDefault().open(new Project[]{project}, false);
        });
    }

    @Override
    public void downloadProject(final long projectId, final File projectDir) {
        // Always asynchronous, so callers return before the files exist.
        requestProcessor.execute(() -> {
            try {
                ProjectSharingClient client = new ProjectSharingClient();
                File archive = client.download(projectId);
                try {
                    ZipFileUtils.unzip(archive, projectDir);
                } finally {
                    ExtendedFileUtils.safeDelete(archive);
                }
                // Opened only after the archive is fully unpacked into projectDir.
                CuratorProject project = CuratorProjectFactory.openProject(projectDir);
                ProjectUtils.openDocument(project);
            } catch (Exception ex) {
                try {
                    FileUtils.forceDelete(projectDir);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
                showErrorDialog("Failed to download project.", ex);
            }
        });
    }

    private static long getSharingId(CuratorProject project) {
        return project.getDescriptor().getProjectSharing().getId();
    }
}

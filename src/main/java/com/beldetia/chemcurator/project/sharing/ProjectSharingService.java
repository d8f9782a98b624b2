package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.io.File;
import java.util.List;

/**
 * Interface for accessing the Project Sharing service.
 */
public interface ProjectSharingService {

    /**
     * The preference is read on every call; nothing is cached.
     */
    static boolean isSharingEnabled() {
        return CuratorPreferences.getBooleanProperty("projectsharing.enabled");
    }

    /**
     * Checks whether project sharing is enabled. If not, displays a warning
     * messages and brings up the corresponding options panel.
     *
     * @return true if project sharing is enabled; false otherwise
     */
    static boolean ensureSharingEnabled() {
        // The value read before the options panel opens is returned. Enabling sharing in that
        // panel does not change this call's result, so the caller must check again.
        boolean enabled = isSharingEnabled();
        if (!enabled) {
            // The warning is shown first, then the options panel where sharing is configured.
            NbDialogHandler.showWarningMessageDialog(Bundle.MSG_sharingDisabled(), Bundle.TTL_sharingDisabled());
            CuratorPreferences.openOptionsPanel("SharingOptions");
        }
        return enabled;
    }

    /**
     * Checks whether the Server is reachable.
     *
     * @param serverUrl Base URL of Project Sharing Server
     * @param username user name used for logging in
     * @param password password used for logging in
     * @throws ProjectSharingException if the connection fails
     */
    void checkConnection(String serverUrl, String username, String password) throws ProjectSharingException;

    /**
     * Returns the metadata of the given project.
     *
     * @param project project to get metadata for
     * @return metadata of the given project
     * @throws ProjectSharingException if communication failure occurs while
     * fetching metadata
     */
    ProjectMetadata getProjectMetadata(CuratorProject project) throws ProjectSharingException;

    /**
     * Fails with ProjectSharingException on communication failure, like getProjectMetadata.
     */
    List<ProjectMetadata> getProjectMetadataList() throws ProjectSharingException;

    /**
     * Shares the given project on the Project Sharing server.
     *
     * @param project Project to share
     */
    void share(CuratorProject project);

    /**
     * Uploads changes to the given project.
     *
     * @param project Project to upload
     */
    void uploadChanges(CuratorProject project);

    /**
     * Downloads changes from the given project on the server.
     *
     * @param project Project to download
     */
    void downloadChanges(CuratorProject project);
    
    /**
     * Declares no checked exception and returns nothing, so callers get no failure signal through
     * the signature.
     */
    void downloadProject(long projectId, File location);

    /**
     * Removes the sharing metadata attached to the given project.
     *
     * @param project project whose metadata is to be removed
     */
    void removeSharing(CuratorProject project);

    /**
     * Shows an error dialog with the given message.
     *
     * @param message displayed message
     * @param cause exception that caused the error
     */
    void showErrorDialog(String message, Exception cause);

}

/*
 * Handles project open and close events. On open it creates an empty notes file if there is none,
 * and it removes sharing info that lacks an id or revision through the sharing service. On close
 * it asks the top-component registry to close the project's windows, queued on the Swing event
 * thread.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.notes.model.NotesDataObject;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;
import com.beldetia.chemcurator.project.xml.ProjectSharing;
import com.beldetia.chemcurator.service.CuratorTopComponentRegistry;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.openide.util.Lookup;

public class CuratorProjectOpenedHook extends ProjectOpenedHook {

    private static final Logger logger = Logger.getLogger(NotesDataObject.class.getName());
    private final CuratorProject project;

    CuratorProjectOpenedHook(final CuratorProject project) {
        this.project = project;
    }

    @Override
    protected void projectOpened() {
        ensureProjectNotesFile();
        removeDeprecatedSharingInfo();
    }

    private void ensureProjectNotesFile() {
        File notesFile = project.getNotesFile();
        if (!notesFile.exists()) {
            try {
                // A failure to create the file is only logged, and opening continues.
                notesFile.createNewFile();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    private void removeDeprecatedSharingInfo() {
        ProjectSharing sharing = project.getDescriptor().getProjectSharing();
        // A sharing element without an id or revision is removed; a complete sharing element, or
        // none at all, is left alone.
        if (sharing != null && (sharing.getId() == null || sharing.getRevision() == null)) {
            ProjectSharingService projectSharingService = Lookup.getDefault().lookup(ProjectSharingService.class);
            projectSharingService.removeSharing(project);
        }
    }

    @Override
    protected void projectClosed() {
        SwingUtilities.invokeLater(() -> CuratorTopComponentRegistry.closeRelatedTopComponents(project));
    }
}

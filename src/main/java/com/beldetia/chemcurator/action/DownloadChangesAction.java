package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.ProjectStatus;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.google.common.collect.Iterables;

import javax.swing.JOptionPane;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle.Messages;

/**
 * Replaces a shared project by the server's latest revision.
 */
@ActionID(category = "Project", id = "com.beldetia.chemcurator.action.DownloadChangesAction")
@ActionRegistration(displayName = "#CTL_DownloadChanges", lazy = false)
@ActionReference(path = "Projects/Sharing", position = 150)
@Messages({
    "CTL_DownloadChanges=Download Changes",
    "TTL_localChanges=Local Changes",
    "MSG_localChanges=This project has local changes, which the server's revision will replace.\nDo you want to download it anyway?"
})
public final class DownloadChangesAction extends AbstractSharingAction {

    @Override
    protected boolean enable(Node[] activatedNodes) {
        return super.enable(activatedNodes) && getProperty("project.status") != ProjectStatus.LOCAL;
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        CuratorProject project = Iterables.getLast(getProjects(activatedNodes));
        if (!ProjectSharingService.ensureSharingEnabled()) {
            return;
        }
        if (project.getProjectStatus() == ProjectStatus.SHARED_DIRTY && NbDialogHandler.showConfirmDialog(
                Bundle.MSG_localChanges(), Bundle.TTL_localChanges(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        Lookup.getDefault().lookup(ProjectSharingService.class).downloadChanges(project);
    }

    @Override
    public String getName() {
        return Bundle.CTL_DownloadChanges();
    }
}

/*
 * Node action that downloads the server's changes into the last selected project and is enabled
 * only when that project's status is not LOCAL. The download itself is done by the
 * ProjectSharingService found in the default lookup.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.ProjectStatus;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;
import com.google.common.collect.Iterables;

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
@Messages("CTL_DownloadChanges=Download Changes")
public final class DownloadChangesAction extends AbstractSharingAction {

  @Override
  protected boolean enable(Node[] activatedNodes) {
    // super.enable stores the last project's status first, so the property read here is current;
    // it is compared by reference with ProjectStatus.LOCAL.
    return super.enable(activatedNodes) && getProperty("project.status") != ProjectStatus.LOCAL;
  }

  @Override
  protected void performAction(Node[] activatedNodes) {
    // Same last-project rule as enable; since the action only runs while enabled, the list here is
    // not empty.
    CuratorProject project = Iterables.getLast(getProjects(activatedNodes));
    // When ensureSharingEnabled returns false nothing is downloaded.
    if (!ProjectSharingService.ensureSharingEnabled()) {
      return;
    }
    Lookup.getDefault().lookup(ProjectSharingService.class).downloadChanges(project);
  }

  @Override
  public String getName() {
    return Bundle.CTL_DownloadChanges();
  }
}

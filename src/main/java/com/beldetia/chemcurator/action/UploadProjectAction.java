/*
 * Lets one action either share a local project or upload the changes of an already shared one,
 * chosen by the project's status. performAction moves itself onto the event thread, picks the last
 * project among the activated nodes and branches on ProjectStatus.LOCAL. Uploading first checks
 * the dirty flag. Then, on a background request processor, it compares the server revision with
 * the local one and asks before overwriting a newer server revision. Both the name and the toolbar
 * tooltip follow the "project.status" property.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.ProjectStatus;
import com.beldetia.chemcurator.project.sharing.ProjectMetadata;
import com.beldetia.chemcurator.project.sharing.ProjectSharingException;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;
import com.beldetia.chemcurator.project.xml.ProjectDescriptor;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.google.common.collect.Iterables;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle.Messages;
import org.openide.util.WeakListeners;

@ActionID(category = "Project", id = "com.beldetia.chemcurator.action.UploadProjectAction")
@ActionRegistration(displayName = "#CTL_Share", lazy = false)
@ActionReference(path = "Projects/Sharing", position = 100)
@Messages({
    "CTL_Share=Share Project",
    "CTL_UploadChanges=Upload Changes",
    "TTL_newerVersion=Newer Version on Server",
    "MSG_newerVersion=The server holds a newer revision of this project.\nDo you want to overwrite it with your local changes?"
})
public final class UploadProjectAction extends AbstractSharingAction {

  // Classpath resource path returned by iconResource.
  private static final String ICON_PATH = "com/beldetia/chemcurator/icons/project_upload.png";

  @Override
  protected void performAction(final Node[] activatedNodes) {
    // Calls from other threads are re-posted so that the status checks and dialogs below start on
    // the event dispatch thread.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> performAction(activatedNodes));
      return;
    }

    // With several projects selected, only the last one is acted on; Iterables.getLast throws
    // NoSuchElementException for an empty list.
    final CuratorProject project = Iterables.getLast(getProjects(activatedNodes));
    if (project.getProjectStatus() == ProjectStatus.LOCAL) {
      shareProject(project);
    } else {
      uploadChanges(project);
    }
  }

  private void shareProject(final CuratorProject project) {
    // When sharing is not enabled, both branches stop without doing anything further.
    if (!ProjectSharingService.ensureSharingEnabled()) {
      return;
    }
    Lookup.getDefault().lookup(ProjectSharingService.class).share(project);
  }

  private void uploadChanges(final CuratorProject project) {
    if (!ProjectSharingService.ensureSharingEnabled()) {
      return;
    }
    ProjectDescriptor descriptor = project.getDescriptor();
    // The dirty check needs no server call, so it runs on the event thread and avoids a network
    // round trip for an unchanged project.
    if (!descriptor.getProjectSharing().isDirty()) {
      NbDialogHandler.showInfoMessageDialog("No local changes found in this project.", "Project Not Modified");
      return;
    }
    // Fetching metadata and uploading talk to the server, so they run off the event thread.
    requestProcessor.execute(() -> {
      ProjectSharingService sharingService = Lookup.getDefault().lookup(ProjectSharingService.class);
      try {
        ProjectMetadata data = sharingService.getProjectMetadata(project);
        int rev = descriptor.getProjectSharing().getRevision();
        // For example, local revision 4 and server revision 5 asks first, while server revision 4
        // uploads directly.
        if (data.getRevision() > rev) {
          int response = NbDialogHandler.showConfirmDialog(
                  Bundle.MSG_newerVersion(), Bundle.TTL_newerVersion(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
          );
          // Anything other than Yes, including closing the dialog, cancels the upload.
          if (response != JOptionPane.YES_OPTION) {
            return;
          }
        }
        sharingService.uploadChanges(project);
      } catch (ProjectSharingException e) {
        // Failures from both the metadata fetch and the upload end here.
        sharingService.showErrorDialog("Failed to upload project changes.", e);
      }
    });
  }

  @Override
  public String getName() {
    // Any value other than LOCAL, including null when the property was never set, gives "Upload
    // Changes".
    return getProperty("project.status") != ProjectStatus.LOCAL
        ? Bundle.CTL_UploadChanges()
        : Bundle.CTL_Share();
  }

  @Override
  public Component getToolbarPresenter() {
    // The cast requires the superclass presenter to be a JComponent, since a client property is
    // stored on it below.
    JComponent component = (JComponent) super.getToolbarPresenter();
    // Each call adds another listener. Each listener updates the returned component's tooltip when
    // the project status changes. The component holds its listener and the action only a weak one,
    // so a component that is no longer used can be collected.
    PropertyChangeListener listener = e -> {
      if ("project.status".equals(e.getPropertyName())) {
        ProjectStatus status = (ProjectStatus) e.getNewValue();
        component.setToolTipText(status == ProjectStatus.LOCAL ? Bundle.CTL_Share() : Bundle.CTL_UploadChanges());
      }
    };
    component.putClientProperty(PropertyChangeListener.class, listener);
    addPropertyChangeListener(WeakListeners.propertyChange(listener, this));
    return component;
  }

  @Override
  protected String iconResource() {
    return ICON_PATH;
  }

}

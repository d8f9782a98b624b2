/*
 * Base for node actions on shared curator projects. getProjects collects the CuratorProject from
 * each selected node's lookup, and enable stores the status of the last one as the
 * "project.status" property, which subclasses read in their own enable and match by taking the
 * same last project in performAction. Actions run on the calling thread because asynchronous
 * returns false.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.project.CuratorProject;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.NodeAction;

/**
 * Base of the project sharing actions: it finds the projects of the selected nodes and keeps the
 * status of the last one in the "project.status" property, so the label can follow it.
 */
public abstract class AbstractSharingAction extends NodeAction {

  protected static final RequestProcessor requestProcessor = new RequestProcessor(AbstractSharingAction.class);

  protected static List<CuratorProject> getProjects(Node[] nodes) {
    List<CuratorProject> projects = new ArrayList<>();
    // A null selection gives an empty list, which disables the action.
    if (nodes != null) {
      for (Node node : nodes) {
        CuratorProject project = node.getLookup().lookup(CuratorProject.class);
        if (project != null) {
          projects.add(project);
        }
      }
    }
    return projects;
  }

  @Override
  protected boolean enable(Node[] activatedNodes) {
    List<CuratorProject> projects = getProjects(activatedNodes);
    if (projects.isEmpty()) {
      return false;
    }
    // The last selected project decides; true fires a property change so listeners see the new
    // status.
    putProperty("project.status", projects.get(projects.size() - 1).getProjectStatus(), true);
    return true;
  }

  @Override
  protected boolean asynchronous() {
    return false;
  }

  @Override
  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }
}

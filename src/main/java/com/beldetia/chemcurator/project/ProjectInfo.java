/*
 * Supplies the platform's project information for a curator project. The name and icon are read
 * from the project on every call, so they follow its current name and status.
 */
package com.beldetia.chemcurator.project;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;

/**
 * {@link ProjectInformation} implementation.
 */
class ProjectInfo implements ProjectInformation {

	private final CuratorProject project;

	public ProjectInfo( CuratorProject project ) {
		this.project = project;
	}

	@Override
	public Icon getIcon() {
        // A new icon wraps the image of the current status on each call, so it changes when the
        // status changes.
        return new ImageIcon( project.getProjectStatus().projectIcon );
	}

	@Override
	public String getName() {
		return project.getName();
	}

	@Override
	public String getDisplayName() {
		return project.getName();
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener pcl ) {}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener pcl ) {}

	@Override
	public Project getProject() {
		return project;
	}
}

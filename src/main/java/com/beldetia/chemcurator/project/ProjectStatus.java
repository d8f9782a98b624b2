/*
 * Defines the three sharing states a project can be in. Each state carries the HTML name pattern,
 * the tooltip text and the icon that the project node and project information show.
 */
package com.beldetia.chemcurator.project;

import java.awt.Image;

import org.openide.util.ImageUtilities;

public enum ProjectStatus {

	LOCAL(
			"<html>%s</html>",
			"Local project",
			ImageUtilities.loadImage( "com/beldetia/chemcurator/icons/project.png" ) ),

	SHARED_CLEAN(
			"<html><font color=#0000c0>%s</font></html>",
			"Shared project",
			ImageUtilities.loadImage( "com/beldetia/chemcurator/icons/project_shared.png" ) ),

	SHARED_DIRTY(
			"<html><font color=#0000c0>%s</font> <font color=#a0a0a0>[modified]</font></html>",
			"Shared project - locally modified",
			ImageUtilities.loadImage( "com/beldetia/chemcurator/icons/project_shared_dirty.png" ) );

	/**
	 * The pattern has exactly one %s, which ProjectNode fills with the display name.
	 */
	final String htmlDisplayNamePattern;
	/**
	 * This text is passed to String.format with no arguments, so it must contain no format
	 * specifiers.
	 */
	final String shortDescriptionPattern;
	final Image projectIcon;

	private ProjectStatus( String htmlDisplayNamePattern, String shortDescriptionPattern, Image projectIcon ) {
		this.htmlDisplayNamePattern = htmlDisplayNamePattern;
		this.shortDescriptionPattern = shortDescriptionPattern;
		this.projectIcon = projectIcon;
	}
}

/*
 * Builds the root node of a curator project's logical view. Its lookup joins the project with the
 * lookup of the project folder's node. Its children come from a factory that lists the directory's
 * document, notes, Markush and compound files, sorted by kind and then by name. The display name,
 * HTML name, tooltip and icon are read from the project's status each time, and refreshDisplay
 * announces them again after the status changes. A listener on the directory rebuilds the child
 * list whenever a file event arrives.
 */
package com.beldetia.chemcurator.project;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Logical representation of the project.
 */
final class ProjectNode extends AbstractNode {

	private static final Logger logger = Logger.getLogger( ProjectNode.class.getName() );

	static ProjectNode createProjectNode( CuratorProject project ) throws IOException {
		FileObject projectDirectory = project.getProjectDirectory();
		DataFolder projectFolder = DataFolder.findFolder( projectDirectory );
		Node node = projectFolder.getNodeDelegate();
		// The project lookup comes first, so getProject finds the curator project in it.
		ProxyLookup lkp = new ProxyLookup( new Lookup[] { Lookups.singleton( project ), node.getLookup() } );
		// Passing true makes the factory compute its keys in the background, not on the calling
		// thread.
		return new ProjectNode( Children.create( new ChildFactoryImpl( project ), true ), lkp );
	}

	private ProjectNode( Children children, Lookup lkp ) {
		super( children, lkp );
	}

	@Override
	public Action[] getActions( boolean context ) {
		// The null entries become menu separators. Open Document must stay first, because
		// getPreferredAction takes index 0.
		List<Action> actions = new ArrayList<>();
		actions.add( new OpenDocumentAction() );
		actions.add( null );
		actions.add( CommonProjectActions.newFileAction() );
		actions.add( null );
		actions.addAll( Utilities.actionsForPath( "Projects/Sharing" ) );
		actions.add( null );
		actions.add( new OpenFolderAction() );
		actions.add( null );
		actions.add( CommonProjectActions.renameProjectAction() );
		actions.add( CommonProjectActions.deleteProjectAction() );
		actions.add( null );
		actions.add( CommonProjectActions.closeProjectAction() );
		return actions.toArray( new Action[actions.size()] );
	}

	private class OpenDocumentAction extends AbstractAction {

		OpenDocumentAction() {
			super( "Open Document" );
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void actionPerformed( ActionEvent e ) {
			ProjectUtils.openDocument( getProject() );
		}
	}

	private class OpenFolderAction extends AbstractAction {

		OpenFolderAction() {
			super( "Open Project Folder" );
		}

		@Override
		public void actionPerformed( ActionEvent e ) {
			try {
				Desktop.getDesktop().open( FileUtil.toFile( getProject().getProjectDirectory() ) );
			} catch ( IOException ex ) {
				logger.log( Level.WARNING, ex.getMessage(), ex );
			}
		}
	}

	@Override
	public String getDisplayName() {
		return getProject().getName();
	}

	@Override
	public String getHtmlDisplayName() {
        // The pattern holds one %s for the name. For SHARED_DIRTY and the name "Demo", the result
        // is "<html><font color=#0000c0>Demo</font> <font color=#a0a0a0>[modified]</font></html>".
        return String.format( getProject().getProjectStatus().htmlDisplayNamePattern, getDisplayName() );
	}

	@Override
	public String getShortDescription() {
        // No arguments are passed, so the pattern is returned as written, provided it holds no
        // format specifiers.
        return String.format( getProject().getProjectStatus().shortDescriptionPattern );
	}

	@Override
	public Image getIcon( int type ) {
        return getProject().getProjectStatus().projectIcon;
	}

	@Override
	public Image getOpenedIcon( int type ) {
        return getIcon( type );
	}

	@Override
	public Action getPreferredAction() {
		return getActions( false )[0];
	}

	/**
	 * The old values are null, so listeners read all three values again. Call this after the
	 * project's status changes.
	 */
	void refreshDisplay() {
		fireIconChange();
		fireDisplayNameChange( null, getDisplayName() );
		fireShortDescriptionChange( null, getShortDescription() );
	}

	private static final class ChildFactoryImpl extends ChildFactory<FileObject> {

		/**
		 * The order of the constants is the sort order of the children. HIDDEN files are never
		 * listed.
		 */
		private static enum ChildType {
			DOCUMENT,
			NOTES,
			MARKUSH,
			COMPOUNDS,
			HIDDEN;
		}

		private static final Node[] EMPTY_NODE_ARRAY = new Node[] {};

		private final CuratorProject project;

		/**
		 * The listener is kept in this field because the directory holds it only weakly, which
		 * ties its life to the factory's.
		 */
		private final FileChangeListener fileChangeListener = new FileChangeListenerImpl();

		public ChildFactoryImpl( CuratorProject project ) {
			this.project = project;
			// Every file event rebuilds the whole key list. The directory holds the listener only
			// weakly, so a factory that is no longer used is collected and stops refreshing.
			project.getProjectDirectory().addFileChangeListener(
				FileUtil.weakFileChangeListener( fileChangeListener, project.getProjectDirectory() ) );
		}

		@Override
		protected boolean createKeys( List<FileObject> toPopulate ) {
			FileObject projectDir = project.getProjectDirectory();
			for ( FileObject child : projectDir.getChildren() ) {
				if ( getChildType( child ) != ChildType.HIDDEN ) {
					toPopulate.add( child );
				}
			}
			// Sorting the list in place gives the order used by findPath-style lookups: the
			// document first and the notes second.
			Collections.sort( toPopulate, this::compare );
			return true;
		}

		@Override
		protected Node[] createNodesForKey( FileObject key ) {
			try {
				DataObject dataObject = DataObject.find( key );
				// A node delegate can have only one parent, so a clone is handed to this node.
				return new Node[] { dataObject.getNodeDelegate().cloneNode() };
			} catch ( IOException e ) {
				// A file whose data object cannot be found gets no node, but the list of other
				// children is still built.
				return EMPTY_NODE_ARRAY;
			}
		}

		/**
		 * Extensions are matched exactly, so "HTML" falls to HIDDEN. For example, "a.sdf" is
		 * hidden when a Markush file named "a" with the Markush format extension sits in the same
		 * folder, while a lone "b.sdf" is listed as COMPOUNDS.
		 */
		private static ChildType getChildType( FileObject fo ) {
			switch ( fo.getExt() ) {
				case "html":
					return ChildType.DOCUMENT;
				case "mrv":
					return ChildType.MARKUSH;
				case "sdf":
					File parentMarkush = new File( FileUtil.toFile( fo.getParent() ), fo.getName() + "." + CuratorProject.MARKUSH_FORMAT );
					return parentMarkush.exists() ? ChildType.HIDDEN : ChildType.COMPOUNDS;
				case "notes":
					return ChildType.NOTES;
				default:
					return ChildType.HIDDEN;
			}
		}

		/**
		 * Kind decides first, and names are compared in lower case with the English locale. So
		 * "beta.mrv" sorts before "Gamma.mrv", and any document sorts before any notes file.
		 */
		private int compare( FileObject fo1, FileObject fo2 ) {
			ChildType type1 = getChildType( fo1 );
			ChildType type2 = getChildType( fo2 );
			if ( type1 != type2 ) {
				return type1.compareTo( type2 );
			} else {
				return fo1.getName().toLowerCase( Locale.ENGLISH )
					.compareTo( fo2.getName().toLowerCase( Locale.ENGLISH ) );
			}
		}

		/**
		 * Each event rebuilds the whole key list, so additions, edits, deletions and renames all
		 * show up.
		 */
		private class FileChangeListenerImpl extends FileChangeAdapter {

			@Override
			public void fileDataCreated( FileEvent fe ) {
				refresh( true );
			}

			@Override
			public void fileChanged( FileEvent fe ) {
				refresh( true );
			}

			@Override
			public void fileDeleted( FileEvent fe ) {
				refresh( true );
			}

			@Override
			public void fileRenamed( FileRenameEvent fe ) {
				refresh( true );
			}
		}
	}

	/**
	 * The project is the singleton that createProjectNode placed into the lookup.
	 */
	private CuratorProject getProject() {
		return getLookup().lookup( CuratorProject.class );
	}
}

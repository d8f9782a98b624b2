package com.beldetia.chemcurator.project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * A logical view provider which returns the {@link ProjectNode} of the given project.
 * When {@link LogicalViewProvider#findPath} method is called, the node is searched among
 * the direct children of the root node:
 * <ul>
 *   <li> When a file object is responsible for the document or the notes
 *     then the first or the second child is returned.
 *   <li> When a file object is responsible for a compound file and the child with the same name
 *     has children, then its first child is returned.
 *   <li> Otherwise the child with the same name is returned.
 * </ul>
 */
final class ProjectLogicalViewProvider implements LogicalViewProvider {

	private static final Logger logger = Logger.getLogger( ProjectLogicalViewProvider.class.getName() );

	private final CuratorProject project;

	public ProjectLogicalViewProvider( CuratorProject project ) {
		this.project = project;
	}

	@Override
	public Node createLogicalView() {
		try {
			ProjectNode node = ProjectNode.createProjectNode( project );
			project.setProjectNode( node );
			return node;
		} catch ( IOException e ) {
			logger.log( Level.SEVERE, e.getMessage(), e );
			// return some empty node to avoid NPE
			return new AbstractNode( Children.LEAF );
		}
	}

	@Override
	public Node findPath( Node root, Object o ) {
		// Only files are looked for; any other object has no path here.
		if ( !( o instanceof FileObject ) ) {
			return null;
		}
		FileObject fo = (FileObject) o;
		String name = fo.getName();
		String ext = fo.getExt();
		
		// make sure the children of the root are computed
		root.getChildren().getNodesCount( true );
		
		if ( "html".equals( ext ) ) { // the document
			// Relies on the child order set by ProjectNode's factory, where the html document
			// sorts first and the notes second.
			return root.getChildren().getNodeAt( 0 );
		}
		
		if ( "notes".equals( ext ) ) { // the notes file
			return root.getChildren().getNodeAt( 1 );
		}

		// Copies the children as they are now, so later refreshes do not change the list being
		// searched.
		List<Node> nodeList = new ArrayList<>();
		nodeList.addAll( Arrays.asList( root.getChildren().getNodes() ) );

        // looking for a child node with the given name
		for ( Node node : nodeList ) {
			if ( node.getName().equals( name ) ) {
				// add the filename subnode (if it's a compound filename) to the selection.
				if ( "sdf".equals( ext ) && node.getChildren().getNodesCount() > 0 ) {
					return node.getChildren().getNodeAt( 0 );
				} else { 
					return node;
				}
			}
		}
		// Null when no visible child has the file's name.
		return null;
	}

}

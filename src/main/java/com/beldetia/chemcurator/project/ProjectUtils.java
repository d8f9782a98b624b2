package com.beldetia.chemcurator.project;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.util.ZipFileUtils;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.xml.MarkushStructure;
import com.beldetia.chemcurator.project.xml.StructureList;
import com.beldetia.markush.util.ExtendedFileUtils;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Utility methods for project related tasks.
 */
public class ProjectUtils {

	static final Logger logger = Logger.getLogger( ProjectUtils.class.getName() );

	/**
	 * Opens the document (html file) of the project in the editor window.
	 */
	public static void openDocument( CuratorProject project ) {
		String docFile = project.getDescriptor().getDocumentFileName();
		FileObject fileObject = project.getProjectDirectory().getFileObject( docFile );
		OpenCookie oc = fileObject.getLookup().lookup( OpenCookie.class );
		if ( oc != null ) {
			// The document is opened later on the event dispatch thread.
			SwingUtilities.invokeLater( oc::open );
		}
	}

	/**
	 * Replace (reload) the files of the project by the files extracted from the given zip archive.
	 * The project directory is copied first to a temporary backup directory, which is copied back
	 * and reopened if an exception occurs; the exception is then thrown on as an IOException.
	 */
	public static void replaceProject( CuratorProject project, File zipArchive ) throws IOException {
		File projectDir = FileUtil.toFile( project.getProjectDirectory() );
		File projectDirBackup = ExtendedFileUtils.createTempDirectory( "ChemCurator", projectDir.getName() + "-backup" );
		try {
			// The project is closed before its files are copied, deleted and replaced.
			project.close();
			FileUtils.copyDirectory( projectDir, projectDirBackup );
			// Deletes through the file system API so the IDE sees the removal.
			FileUtil.toFileObject( projectDir ).delete();
			ZipFileUtils.unzip( zipArchive, projectDir );
			CuratorProjectFactory.openProject( projectDir );
		} catch ( Exception e ) {
			// The restored project is opened again, and the caller learns of the failure.
			FileUtils.copyDirectory( projectDirBackup, projectDir );
			CuratorProjectFactory.openProject( projectDir );
			throw new IOException( e.getMessage(), e );
		} finally {
			// The backup is removed whether the replacement succeeded or failed.
			ExtendedFileUtils.safeDelete( projectDirBackup );
		}
	}

	/**
	 * Compress the directory of the project to a temporary zip file.
	 *
	 * @param project the ChemCurator project
	 * @return the temporary zip file which will be deleted on exit
	 */
	public static File compressProjectToTempFile( CuratorProject project ) throws IOException {
		File zipFile = File.createTempFile( "ChemCurator-" + project.getName(), ".zip" );
		zipFile.deleteOnExit();
		compressProject( project, zipFile, false );
		return zipFile;
	}

	/**
	 * Compress the directory of the given project into the zip file specified.
	 *
	 * @param project        the ChemCurator project
	 * @param zipFile        the zip file to be created or overwritten
	 * @param includeBaseDir should the project folder be included to the archive
	 */
	public static void compressProject( CuratorProject project, File zipFile, boolean includeBaseDir ) throws IOException {
		File projectDir = FileUtil.toFile( project.getProjectDirectory() );
		// The exports are written into the project directory first, so the archive includes them.
		exportMolFiles( project );
		exportVmnFiles( project );
		ZipFileUtils.zipDirectory( projectDir, zipFile, includeBaseDir );
	}

	/**
	 * Export the mol files of all molecules in sdf files when the corresponding export flag is set.
	 *
	 * @param project the current {@link CuratorProject}
	 *
	 * @throws IOException
	 */
	private static void exportMolFiles( CuratorProject project ) throws IOException {
		if ( !CuratorPreferences.getBooleanProperty( "export.molfiles" ) ) {
			return;
		}
		logger.info( "Exporting all molecules to MOL files..." );
		// The mol directory is emptied on each run, so files from removed lists do not remain.
		File outputDir = clearOutputDir( project, "mol" );
		String lineEnding = CuratorPreferences.getProperty( "export.molfiles.lineending" );
		// "win", "windows" or "CRLF" in any case selects CRLF. Any other value, or none, keeps the
		// exporter's line endings.
		boolean windowsLineEnding = "win".equalsIgnoreCase( lineEnding ) || "windows".equalsIgnoreCase( lineEnding )
				|| "CRLF".equalsIgnoreCase( lineEnding );
		project.getDescriptor().getStructureLists().forEach( 
			structureList -> exportMolFiles( project, structureList, outputDir, windowsLineEnding ) );
		project.getDescriptor().getMarkushStructures().forEach( markush -> 
			exportMolFiles( project, markush.getExamples(), outputDir, windowsLineEnding ) );
		logger.info( "MOL export finished." );
	}

	private static void exportMolFiles( CuratorProject project, StructureList structureList, File outputDir, boolean windowsLineEnding ) {
		try {
			// One directory per list, named after the sdf without its extension. For example,
			// "hits.sdf" goes to mol/hits.
			String dirName = StringUtils.removeEndIgnoreCase( structureList.getFileName(), ".sdf" );
			File dir = new File( outputDir, dirName );		
			dir.mkdir();
			File projectDir = FileUtil.toFile( project.getProjectDirectory() );
			File sdfFile = new File( projectDir, structureList.getFileName() );
			List<Molecule> mols = MoleculeUtils.readMolecules( sdfFile );
			for ( int i = 0; i < mols.size(); i++ ) {
				String mol = MolExporter.exportToFormat( mols.get( i ), "mol" );
				// Text that already contains CR is left as it is, so a line never ends in a
				// doubled CR.
				if ( windowsLineEnding && !mol.contains( "\r" ) ) {
					mol = mol.replace( "\n", "\r\n" );
				}
				// Files are numbered from one with six digits, so the third molecule becomes
				// 000003.mol.
				File molFile = new File( dir, String.format( "%06d.mol", i + 1 ) );
				FileUtils.writeStringToFile( molFile, mol );
			}
		} catch ( Exception ex ) {
			logger.log( Level.SEVERE, "Error exporting MOL files to the directory: " + outputDir.getAbsolutePath(), ex );
		}
	}

	/**
	 * Export all markush structures in a project to VMN files.
	 *
	 * @param project the current {@link CuratorProject}
	 *
	 * @throws IOException
	 */
	private static void exportVmnFiles( CuratorProject project ) throws IOException {
		if ( !CuratorPreferences.getBooleanProperty( "export.vmnfiles" ) ) {
			return;
		}
		logger.info( "Exporting all Markush structures to VMN files..." );
		File outputDir = clearOutputDir( project, "vmn" );
		project.getDescriptor().getMarkushStructures().forEach( markush -> exportVmnFile( project, markush, outputDir ) );
		logger.info( "VMN export finished." );
	}

	private static void exportVmnFile( CuratorProject project, MarkushStructure markush, File outputDir ) {
		File projectDir = FileUtil.toFile( project.getProjectDirectory() );
		// The extension is removed ignoring case, so "Core.MRV" gives "Core.vmn" and "Core.amn".
		String baseFileName = StringUtils.removeEndIgnoreCase( markush.getFileName(), ".mrv" );
		String vmnFileName = baseFileName + ".vmn";
		String amnFileName = baseFileName + ".amn";
		try {
			File mrvFile = new File( projectDir, markush.getFileName() );
			// Only the first molecule of the mrv file is exported.
			Molecule markushMol = MoleculeUtils.readMolecules( mrvFile ).get( 0 );
			byte[] vmnData = MolExporter.exportToBinFormat( markushMol, "vmn:expandSgroups" );
			int amnStartIndex = findAmnStartIndex( vmnData );
			if ( amnStartIndex >= 0 ) {
				// The bytes before the marker go to the vmn file.
				byte[] vmnOnly = new byte[amnStartIndex];
				System.arraycopy( vmnData, 0, vmnOnly, 0, vmnOnly.length );
				// The four marker bytes are dropped. For example, 100 bytes with the marker at 60
				// give a 60-byte vmn and a 36-byte amn.
				byte[] amnOnly = new byte[vmnData.length - amnStartIndex - 4];
				System.arraycopy( vmnData, amnStartIndex + 4, amnOnly, 0, amnOnly.length );
				FileUtils.writeByteArrayToFile( new File( outputDir, vmnFileName ), vmnOnly );
				FileUtils.writeByteArrayToFile( new File( outputDir, amnFileName ), amnOnly );
			} else {
				FileUtils.writeByteArrayToFile( new File( outputDir, vmnFileName ), vmnData );
			}
		} catch ( Exception ex ) {
			// The dialog shows the message of the innermost cause.
			Throwable rootCause = ex;
			while ( rootCause.getCause() != null ) {
				rootCause = rootCause.getCause();
			}
			// A dialog appears for each failing structure, and the export continues with the rest.
			NbDialogHandler.showErrorMessageDialog( "Error exporting VMN file: " + vmnFileName + ".\n" + rootCause.getMessage(), "VMN Export Error" );
			logger.log( Level.SEVERE, "Error exporting VMN file: " + vmnFileName, ex );
		}
	}

	/**
	 * Finds the position of the "AMN:" token within the VMN data.
	 *
	 * @param vmnData Data in VMN format
	 *
	 * @return Position of the token within vmnData or -1
	 */
	private static int findAmnStartIndex( byte[] vmnData ) {
		// The scan runs backwards, so the last marker wins. Starting at length minus 4 keeps i+3
		// in range. Stopping at 2 means a marker at index 0 or 1 is never found, and arrays
		// shorter than 6 bytes always give -1.
		for ( int i = vmnData.length - 4; i >= 2; i-- ) {
			if ( vmnData[i] == 'A' && vmnData[i + 1] == 'M' && vmnData[i + 2] == 'N' && vmnData[i + 3] == ':' ) {
				return i;
			}
		}
		return -1;
	}

	private static File clearOutputDir( CuratorProject project, String dirName ) throws IOException {
		File projectDir = FileUtil.toFile( project.getProjectDirectory() );
		File outputDir = new File( projectDir, dirName );		
		if ( outputDir.isDirectory() ) {
			// The whole existing directory is deleted, including files not written by this export.
			FileUtils.deleteDirectory( outputDir );
		}
		outputDir.mkdir();
		return outputDir;
	}
}

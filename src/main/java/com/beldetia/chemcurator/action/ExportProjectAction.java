/*
 * Exports the project behind the action's data object to a ZIP archive. actionPerformed asks for a
 * target through a save dialog, which suggests the project name and appends ".zip" when the chosen
 * name lacks it. If the file already exists it asks before overwriting. The compression then runs
 * on a background request processor, and any IOException is shown in an error dialog and logged.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.project.ProjectUtils;
import com.beldetia.markushsuite.util.FileChooserUtils;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle.Messages;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

@ActionID(category = "Project", id = "com.beldetia.chemcurator.action.ExportProjectAction")
@ActionRegistration(displayName = "#CTL_ExportProjectAction")
@ActionReference(path = "Projects/Sharing", position = 300, separatorBefore = 250)
@Messages("CTL_ExportProjectAction=Export to ZIP...")
public class ExportProjectAction implements ActionListener {

  private static final Logger logger = Logger.getLogger(ExportProjectAction.class.getName());

  /**
   * Single queue for exports, so compression runs off the event dispatch thread that calls
   * actionPerformed.
   */
  private final static RequestProcessor requestProcessor = new RequestProcessor(ExportProjectAction.class.getName());

  /**
   * Node the action was invoked on; both the dialog step and the export resolve the owning project
   * from it.
   */
  private final DataObject context;

  public ExportProjectAction(DataObject context) {
    this.context = context;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    File zipFile = showSaveDialog();
    // A cancelled save dialog yields null, and the && skips the confirmation entirely.
    if (zipFile != null && confirmExport(zipFile)) {
      requestProcessor.execute(() -> { exportToZip(zipFile); });
    }
  }

  /**
   * A file that does not exist passes straight through; for an existing one only an explicit Yes
   * returns true, so No or closing the dialog aborts.
   */
  private boolean confirmExport(final File file) throws HeadlessException {
    if (file.exists()) {
      final int response = NbDialogHandler.showConfirmDialog(
          MessageFormat.format("File \"{0}\" already exists.\nDo you want to overwrite it?", file.getName()),
          "Overwrite File", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
      );
      return response == JOptionPane.YES_OPTION;
    }
    return true;
  }

  private void exportToZip(final File zipFile) {
    // The project is resolved again here, on the worker thread, rather than passed in from the
    // dialog step.
    final CuratorProject project = CuratorProject.findProject(context);
    try {
      ProjectUtils.compressProject(project, zipFile, true);
    } catch (IOException ex) {
      // The user sees only the exception message, while the log at INFO keeps the stack trace.
      NbDialogHandler.showErrorMessageDialog(null, ex.getMessage(), "Export Error");
      logger.log(Level.INFO, ex.getMessage(), ex);
    }
  }

  private File showSaveDialog() {
    final List<FileFilter> filters = new ArrayList<>();
    filters.add(new FileNameExtensionFilter("ZIP archive files (*.zip)", "zip"));
    final FileChooserBuilder fileChooserBuilder =
        FileChooserUtils.newFileChooserBuilder(
            ExportProjectAction.class,
            "Export Project to ZIP", "Export",
            new File(FileChooserUtils.USER_HOME), filters, false
        );

    // Default name is the project name plus ".zip", for example "Alkaloids" suggests
    // "Alkaloids.zip".
    final String projectName = CuratorProject.findProject(context).getDescriptor().getProjectName();
    File zipFile = FileChooserUtils.showSaveDialog(fileChooserBuilder, WindowManager.getDefault().getMainWindow(), projectName + ".zip");
    if (zipFile != null) {
      String fileName = zipFile.getName();
      // The check ignores case, so "data.ZIP" stays as is, while "data" becomes "data.zip" and
      // "data.tar" becomes "data.tar.zip". The overwrite check runs afterwards on this final name.
      if (!fileName.toLowerCase().endsWith(".zip")) {
        zipFile = new File(zipFile.getAbsolutePath() + ".zip");
      }
    }
    return zipFile;
  }

}

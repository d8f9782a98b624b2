/*
 * Imports a project from a ZIP archive. A dialog panel collects the archive path and a target
 * folder; after OK, the rest runs on a background request processor. There the inputs are
 * validated and the archive's entries must share a single top-level folder. The user confirms
 * overwriting an existing project folder, then the archive is unzipped into the target and the
 * extracted folder is opened as a project. Each failure is reported in an error dialog.
 */
package com.beldetia.chemcurator.action;

import beldetia.util.ZipFileUtils;

import com.beldetia.chemcurator.project.CuratorProjectFactory;
import com.beldetia.chemcurator.view.ZipImportPanel;
import com.beldetia.markushsuite.util.NbDialogHandler;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;
import org.openide.util.RequestProcessor;

@ActionID(
        category = "File",
        id = "com.beldetia.chemcurator.action.ImportProjectAction"
)
@ActionRegistration(
        displayName = "#CTL_ImportProject"
)
@ActionReference(
        path = Constants.FILE_PATH,
        position = 51,
        separatorBefore = 50
)
@Messages({
  "CTL_ImportProject=ZIP Import"
})
public class ImportProjectAction implements ActionListener {

  private static final RequestProcessor requestProcessor = new RequestProcessor(ImportProjectAction.class.getName());

  @Override
  public void actionPerformed(ActionEvent e) {
    final ZipImportPanel zipImportPanel = new ZipImportPanel();
    final int response = NbDialogHandler.showConfirmDialog(
            zipImportPanel, "Import Project", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
    );
    if (response == JOptionPane.OK_OPTION) {
      // The panel's fields are read only after the dialog closes, on the worker thread.
      requestProcessor.execute(() -> { importProjectFromZip(zipImportPanel); });
    }
  }

  private void importProjectFromZip(final ZipImportPanel zipImportPanel) throws HeadlessException {
    final String zipFileName = zipImportPanel.getZipFile();
    final String projectLocation = zipImportPanel.getProjectLocation();
    // isBlank treats null, empty and whitespace-only text alike.
    if (StringUtils.isBlank(zipFileName) || StringUtils.isBlank(projectLocation)) {
      NbDialogHandler.showErrorMessageDialog("Empty file name or project location", "Missing Data");
      return;
    }
    final File zipFile = new File(zipFileName);
    final File projectLocationFolder = new File(projectLocation);
    if (!zipFile.exists()) {
      NbDialogHandler.showErrorMessageDialog("Cannot read the given ZIP file.", "Illegal Input File");
    } else {
      try {
        // Null here means the archive does not have exactly one top-level name, and confirmImport
        // reports that case.
        File projectDir = checkSingleDir(zipFile, projectLocationFolder);
        if (confirmImport(projectDir)) {
          // The archive goes into the location folder, not projectDir, because its entries already
          // begin with the project folder name.
          ZipFileUtils.unzip(zipFile, projectLocationFolder);
          CuratorProjectFactory.openProject(projectDir);
        }
      } catch (IOException ex) {
        // Covers failures from listing entries, unzipping and opening the project.
        NbDialogHandler.showErrorMessageDialog(ex.getMessage(), "Project Creation Error");
      }
    }
  }

  private boolean confirmImport(final File file) throws HeadlessException {
    if (file == null) {
      NbDialogHandler.showErrorMessageDialog("Error in the ZIP file: it must contain a single project folder)", "Error");
      return false;
    } else if (file.exists()) {
      final int response = NbDialogHandler.showConfirmDialog(
              "A project with the same name already exists.\nDo you want to overwirite it?", "Overwrite Project",
              JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
      );
      return response == JOptionPane.YES_OPTION;
    }
    return true;
  }

  private File checkSingleDir(File zipFile, File location) throws IOException {
    final List<String> names = ZipFileUtils.getEntryNames(zipFile);
    // Keeps the text before the first "/" of each entry. For example, "proj/a.xml" and
    // "proj/sub/b" give {"proj"}, so the result is location/proj. An extra root file "readme.txt"
    // makes the set size 2, and an empty archive gives size 0; both return null.
    final Set<String> nameSet = names.stream().map(name -> name.split("/")[0])
            .collect(Collectors.toSet());
    if (nameSet.size() == 1) {
      return new File(location, nameSet.toArray(new String[1])[0]);
    } else {
      return null;
    }
  }

}

/*
 * Runs the platform's Reset Windows action, then restores this application's own layout settings.
 * Once the platform reset is done, resetDividers is queued on the event thread. It closes every
 * opened EditorTopComponent and writes default values for the Markush editor divider, its bottom
 * panel visibility and the document viewer's selection divider into module preferences.
 */
package com.beldetia.chemcurator.action;

import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.markushsuite.view.EditorTopComponent;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@ActionID(category = "Window", id = "com.beldetia.chemcurator.action.ResetWindowsAction")
@ActionRegistration(displayName = "#CTL_ResetWindowsAction")
@ActionReference(path = "Menu/Window", position = 20150, separatorBefore = 20125)
@Messages("CTL_ResetWindowsAction=Reset Windows")
public class ResetWindowsAction implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent e) {
    // Fully qualified because this class has the same simple name as the platform action it
    // delegates to.
    new org.netbeans.core.windows.actions.ResetWindowsAction(true).actionPerformed(e);
    // invokeLater defers the cleanup until the current event, and therefore the platform reset it
    // started, has finished.
    SwingUtilities.invokeLater(this::resetDividers);
  }

  private void resetDividers() {
    final Set<TopComponent> openedTopComponents = WindowManager.getDefault().getRegistry().getOpened();
    // Only instances of EditorTopComponent are closed; all other opened windows stay.
    openedTopComponents.stream().filter(tc -> tc instanceof EditorTopComponent).forEach(tc -> { tc.close(); });
    
    // These values go to preferences only, so they take effect where the components read them
    // back.
    NbPreferences.forModule(MarkushTopComponent.class).putInt("markush.editor.divider.location", 180);
    NbPreferences.forModule(MarkushTopComponent.class).putBoolean(
            "markush.editor.bottom.panel.visibility", MarkushTopComponent.isBottomPanelVisibleByDefault()
    );
    NbPreferences.forModule(DocumentViewerTopComponent.class).putInt(
            DocumentViewerTopComponent.SELECTION_DIVIDER_PROPERTY, DocumentViewerTopComponent.SELECTION_DIVIDER_DEFAULT
    );
  }

}

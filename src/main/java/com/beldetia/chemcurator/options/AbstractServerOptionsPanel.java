/*
 * Base for Swing options panels that configure a server connection: subclasses supply the widgets
 * and the check in checkConnection, and this class wires them together. Edits to the URL, username
 * or password fields call changed(), which resets the status text and re-applies enablement from
 * the checkbox. The test button and the store-time check both run checkConnection, reporting
 * failures in the status label or a dialog.
 */
package com.beldetia.chemcurator.options;

import com.beldetia.markushsuite.util.NbDialogHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractServerOptionsPanel extends JPanel {
    private static final Logger logger = Logger.getLogger(AbstractServerOptionsPanel.class.getName());

    private static final String STATUS_UNSPECIFIED = "<html><font color=#000080>Please specify settings and test the connection.</font></html>";
    private static final String STATUS_UNCHECKED = "";
    private static final String STATUS_OK = "<html><font color=#008000><b>Successful connection.</b></font></html>";
    /**
     * The %s receives the exception message with newlines already turned into HTML line breaks.
     */
    private static final String STATUS_ERROR_PATTERN = "<html><font color=#ff0000><b>%s</b></font></html>";

    abstract JCheckBox getEnableCheckBox();

    abstract JTextField getUrlField();

    abstract JTextField getUsernameField();

    abstract JPasswordField getPasswordField();

    abstract JLabel getStatusLabel();

    abstract JButton getTestButton();

    abstract void checkConnection() throws Exception;

    /**
     * Must be called after the subclass has created its fields, because each getter's result is
     * used at once; each document gets its own handler.
     */
    final void initListeners() {
        getUrlField().getDocument().addDocumentListener(new FieldChangeHandler());
        getUsernameField().getDocument().addDocumentListener(new FieldChangeHandler());
        getPasswordField().getDocument().addDocumentListener(new FieldChangeHandler());
    }

    final void testButtonActionPerformed() {
        try {
            checkConnection();
            getStatusLabel().setText(STATUS_OK);
        } catch (Exception e) {
            logger.log(Level.FINE, e.getMessage(), e);
            // A null message becomes an empty string, so the label shows empty red text;
            // "Timeout\nretry" becomes "Timeout<br>retry".
            String htmlMessage = StringUtils.defaultString(e.getMessage()).replaceAll("\n", "<br>");
            getStatusLabel().setText(String.format(STATUS_ERROR_PATTERN, htmlMessage));
        }
    }

    void changed() {
        // Any edit clears an earlier success or error result, and shows the prompt instead while
        // the URL is blank.
        getStatusLabel().setText(isConnectionSpecified() ? STATUS_UNCHECKED : STATUS_UNSPECIFIED);
        updateView();
    }

    /**
     * The checkbox alone drives enablement; the status label is hidden rather than disabled.
     */
    void updateView() {
        final boolean enabled = getEnableCheckBox().isSelected();
        getUrlField().setEnabled(enabled);
        getUsernameField().setEnabled(enabled);
        getPasswordField().setEnabled(enabled);
        getTestButton().setEnabled(enabled);
        getStatusLabel().setVisible(enabled);
    }

    final boolean isConnectionSpecified() {
        // Only the URL counts, so a whitespace-only URL is unspecified while empty credentials are
        // allowed.
        return StringUtils.isNotBlank(getUrlField().getText());
    }

    final void storeFinalCheck() {
        // Disabled connections are not checked; a failure shows a dialog and the method still
        // returns normally.
        if (getEnableCheckBox().isSelected()) {
            try {
                checkConnection();
            } catch (Exception e) {
                logger.log(Level.FINE, e.getMessage(), e);
                NbDialogHandler.showErrorMessageDialog(e.getMessage(), "Connection Error");
            }
        }
    }

    /**
     * All three document event kinds route to changed().
     */
    final class FieldChangeHandler implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            changed();
        }
    }
}

/*
 * Swing options page for a claims download service, with an enable check box, URL, username and
 * password fields, test and reset buttons and a status label. load copies the stored preferences
 * into the widgets, falling back to a built-in service URL when the stored one is blank, and then
 * calls changed. changed runs the inherited handling and then notifies the controller. store
 * writes the widgets back and ends with the inherited storeFinalCheck. The connection test builds
 * a downloader from the current fields and checks, in order, for a non-blank URL, then
 * reachability, then authentication, and turns each failure into an IllegalArgumentException with
 * a message for the user.
 */
package com.beldetia.chemcurator.options;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsDownloader;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.commons.lang3.StringUtils;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NetworkSettings;

final class ThirdPartyServicesOptionsPanel extends AbstractServerOptionsPanel {

    /**
     * Set once in the constructor; notified on every changed call, after the inherited handling.
     */
    private final ThirdPartyServicesOptionsPanelController controller;

    private JCheckBox enableCheckBox;
    private JPasswordField passwordField;
    private JLabel passwordLabel;
    private JButton resetButton;
    private JLabel statusLabel;
    private JButton testButton;
    private JLabel urlLabel;
    private JTextField urlTextField;
    private JLabel usernameLabel;
    private JTextField usernameTextField;

    /**
     * initComponents must finish before the inherited initListeners is called, so that every
     * widget field is already assigned.
     */
    ThirdPartyServicesOptionsPanel(ThirdPartyServicesOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
        initListeners();
    }

    /**
     * Builds the controls and sets their localized text and mnemonics. Wires the reset, test and
     * check box handlers, then lays the panel out with a GroupLayout.
     */
    private void initComponents() {

        urlLabel = new JLabel();
        urlTextField = new JTextField();
        resetButton = new JButton();
        testButton = new JButton();
        usernameLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        usernameTextField = new JTextField();
        statusLabel = new JLabel();
        enableCheckBox = new JCheckBox();

        Mnemonics.setLocalizedText(urlLabel, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.urlLabel.text"));

        Mnemonics.setLocalizedText(resetButton, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.resetButton.text"));
        // Added at preferred size in the layout, so the reset button stays 130 by 23, beside the
        // 140-pixel test button.
        resetButton.setPreferredSize(new Dimension(130, 23));
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ThirdPartyServicesOptionsPanel.this.resetButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(testButton, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.testButton.text"));
        testButton.setPreferredSize(new Dimension(140, 23));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ThirdPartyServicesOptionsPanel.this.testButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(usernameLabel, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.usernameLabel.text"));

        Mnemonics.setLocalizedText(passwordLabel, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.passwordLabel.text"));

        Mnemonics.setLocalizedText(statusLabel, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.statusLabel.text"));

        Mnemonics.setLocalizedText(enableCheckBox, NbBundle.getMessage(ThirdPartyServicesOptionsPanel.class, "ThirdPartyServicesOptionsPanel.enableCheckBox.text")); // NOI18N
        // A zero left inset keeps the check box flush with the left edge of its cell.
        enableCheckBox.setMargin(new Insets(2, 0, 2, 2));
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ThirdPartyServicesOptionsPanel.this.enableCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The check box row is not indented; the rest sits behind a 2-pixel gap. The URL label and
        // field share a row with an 18-pixel gap, and the field stretches. The button row is
        // trailing-aligned: a flexible gap of at least 18 pixels after the status label pushes
        // test and reset to the right. The username and password labels share a column, followed
        // by a 39-pixel gap and right-aligned 150-pixel fields.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(enableCheckBox)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(urlLabel)
                                                .addGap(18, 18, 18)
                                                .addComponent(urlTextField))
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(statusLabel)
                                                .addGap(18, 18, Short.MAX_VALUE)
                                                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(resetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(usernameLabel)
                                                        .addComponent(passwordLabel))
                                                .addGap(39, 39, 39)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(usernameTextField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 0, Short.MAX_VALUE))))
        );
        // From the top: a 5-pixel gap, the check box, then the URL, username and password rows,
        // and finally the row holding both buttons and the status label. Each row is
        // baseline-aligned, and the final container gap takes up any spare height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addComponent(enableCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(urlLabel)
                                        .addComponent(urlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(usernameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(usernameLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(passwordLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(resetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(statusLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Restores the same default URL that load falls back to and clears both credentials. Only the
     * widgets change; the preferences stay as they were until store runs.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        urlTextField.setText("https://cdws21.ificlaims.com");
        usernameTextField.setText("");
        passwordField.setText("");
    }

    private void testButtonActionPerformed(ActionEvent evt) {
        testButtonActionPerformed();
    }

    /**
     * Toggling the check box calls changed, which refreshes the inherited state and then notifies
     * the controller.
     */
    private void enableCheckBoxActionPerformed(ActionEvent evt) {
        changed();
    }

    @Override
    void changed() {
        // The controller hears of the change only after the inherited handling has run.
        super.changed();
        controller.changed();
    }

    @Override
    void updateView() {
        super.updateView();
        resetButton.setEnabled(enableCheckBox.isSelected());
    }

    @Override
    void checkConnection() throws Exception {
        // Built before the URL check, so the constructor receives the fields even when the URL is
        // blank.
        IfiClaimsDownloader ifiClaims = new IfiClaimsDownloader(
                urlTextField.getText(),
                usernameTextField.getText(),
                new String(passwordField.getPassword()));
        // isBlank covers empty, whitespace-only and null text, so "   " fails here before any
        // network call.
        if (StringUtils.isBlank(urlTextField.getText())) {
            throw new IllegalArgumentException("Empty server URL.");

        } else if (!NetworkSettings.suppressAuthenticationDialog(ifiClaims::checkConnection)) {
            // Reached when the reachability check returns false. suppressAuthenticationDialog runs
            // the check without the platform's authentication prompt and returns the check's
            // result.
            throw new IllegalArgumentException("Failed to access IFI CLAIMS service.\nPlease check the given URL and your "
                    + "proxy settings on the 'General' page.");

        } else if (!NetworkSettings.suppressAuthenticationDialog(ifiClaims::checkAuthentication)) {
            // An authentication failure on a URL that contains the older host name gets a message
            // pointing to the current default URL. Every other authentication failure gets the
            // generic credentials message below.
            if (urlTextField.getText().contains("cdws.fairviewresearch.com")) {
                throw new IllegalArgumentException("Please use the new service URL:\nhttps://cdws21.ificlaims.com");
            }
            throw new IllegalArgumentException("Authentication failed.\nPlease check the given username and password.");
        }
    }

    /**
     * A stored URL that is blank or missing is replaced by the default. For example, an empty
     * ificlaims.server.url shows the default service URL. Username and password are loaded as
     * stored.
     */
    void load() {
        boolean enabled = CuratorPreferences.getBooleanProperty("ificlaims.enabled");
        enableCheckBox.setSelected(enabled);

        String url = CuratorPreferences.getProperty("ificlaims.server.url");
        urlTextField.setText(StringUtils.isNotBlank(url) ? url : "https://cdws21.ificlaims.com");
        usernameTextField.setText(CuratorPreferences.getProperty("ificlaims.server.username"));
        passwordField.setText(CuratorPreferences.getPasswordProperty("ificlaims.server.password"));

        // Called after all fields are filled, so the inherited refresh, including updateView's
        // reset-button state, sees the loaded values.
        changed();
    }

    /**
     * Saves the flag and all fields as typed, even when the service is disabled, and runs the
     * inherited storeFinalCheck last.
     */
    void store() {
        boolean enabled = enableCheckBox.isSelected();
        CuratorPreferences.setBooleanProperty("ificlaims.enabled", enabled);

        CuratorPreferences.setProperty("ificlaims.server.url", urlTextField.getText());
        CuratorPreferences.setProperty("ificlaims.server.username", usernameTextField.getText());
        CuratorPreferences.setPasswordProperty("ificlaims.server.password", new String(passwordField.getPassword()));

        storeFinalCheck();
    }

    /**
     * True whenever the check box is cleared; otherwise the result is whatever the inherited
     * isConnectionSpecified returns.
     */
    boolean valid() {
        return !enableCheckBox.isSelected() || isConnectionSpecified();
    }

    /**
     * This getter and the five below return the widgets built in initComponents, so the base class
     * works on the same controls shown here.
     */
    @Override
    JCheckBox getEnableCheckBox() {
        return enableCheckBox;
    }

    @Override
    JTextField getUrlField() {
        return urlTextField;
    }

    @Override
    JTextField getUsernameField() {
        return usernameTextField;
    }

    @Override
    JPasswordField getPasswordField() {
        return passwordField;
    }

    @Override
    JLabel getStatusLabel() {
        return statusLabel;
    }

    @Override
    JButton getTestButton() {
        return testButton;
    }
}

/*
 * Swing options page for the project sharing server, with an enable check box, URL, username and
 * password fields, a test button and a status label. load copies the stored preferences into the
 * widgets and then calls changed, which runs the inherited handling first and then notifies the
 * controller. store writes the widgets back to the preferences and ends with the inherited
 * storeFinalCheck. The connection test looks up the sharing service through the default Lookup and
 * passes it the three current field values. The overridden getters give the inherited panel logic
 * the same widget instances this class builds and lays out.
 */
package com.beldetia.chemcurator.options;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.sharing.ProjectSharingService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.openide.awt.Mnemonics;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

final class SharingOptionsPanel extends AbstractServerOptionsPanel {

    /**
     * Set once in the constructor; told about every change after the base class has handled it.
     */
    private final SharingOptionsPanelController controller;

    private JCheckBox enableCheckBox;
    private JPasswordField passwordField;
    private JLabel passwordLabel;
    private JLabel statusLabel;
    private JButton testButton;
    private JLabel urlHintLabel;
    private JLabel urlLabel;
    private JTextField urlTextField;
    private JLabel usernameLabel;
    private JTextField usernameTextField;

    /**
     * initComponents runs first, so every widget field is assigned before the inherited
     * initListeners is called.
     */
    SharingOptionsPanel(SharingOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
        initListeners();
    }

    /**
     * Creates each control and sets its text and mnemonic from this class's resource bundle. Wires
     * the three event handlers and lays everything out with a GroupLayout on this panel.
     */
    private void initComponents() {

        urlLabel = new JLabel();
        passwordField = new JPasswordField();
        usernameTextField = new JTextField();
        urlTextField = new JTextField();
        usernameLabel = new JLabel();
        passwordLabel = new JLabel();
        testButton = new JButton();
        urlHintLabel = new JLabel();
        enableCheckBox = new JCheckBox();
        statusLabel = new JLabel();

        Mnemonics.setLocalizedText(urlLabel, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.urlLabel.text"));

        Mnemonics.setLocalizedText(usernameLabel, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.usernameLabel.text"));

        Mnemonics.setLocalizedText(passwordLabel, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.passwordLabel.text"));

        Mnemonics.setLocalizedText(testButton, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.testButton.text"));
        // The layout adds the button at its preferred size, so this 140 by 23 size is the size it
        // gets.
        testButton.setPreferredSize(new Dimension(140, 23));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SharingOptionsPanel.this.testButtonActionPerformed(evt);
            }
        });

        // Besides its grey hint text, this label reacts to one special click, handled in
        // urlHintLabelMouseClicked.
        urlHintLabel.setForeground(new Color(80, 80, 80));
        Mnemonics.setLocalizedText(urlHintLabel, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.urlHintLabel.text")); // NOI18N
        urlHintLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                SharingOptionsPanel.this.urlHintLabelMouseClicked(evt);
            }
        });

        Mnemonics.setLocalizedText(enableCheckBox, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.enableCheckBox.text"));
        // A zero left inset keeps the check box flush with the left edge of its layout cell.
        enableCheckBox.setMargin(new Insets(2, 0, 2, 2));
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SharingOptionsPanel.this.enableCheckBoxActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(statusLabel, NbBundle.getMessage(SharingOptionsPanel.class, "SharingOptionsPanel.statusLabel.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The check box row is not indented; every other row sits behind a 2-pixel gap. Labels
        // form one column, then an 18-pixel gap, then the fields. The URL field and the hint
        // stretch with the panel, while username and password stay 150 pixels wide. On the last
        // row a flexible gap of at least 18 pixels pushes the test button to the right of the
        // status label.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(enableCheckBox)
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(urlLabel)
                                                        .addComponent(usernameLabel)
                                                        .addComponent(passwordLabel))
                                                .addGap(18, 18, 18)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(urlTextField)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(usernameTextField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addComponent(urlHintLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(statusLabel)
                                                .addGap(18, 18, Short.MAX_VALUE)
                                                .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
        );
        // From the top: a 5-pixel gap, the check box, the URL row, the hint directly under it,
        // then the username, password and test-button rows. Each label and field pair shares a
        // baseline, and the final container gap takes up any spare height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addComponent(enableCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(urlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(urlLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(urlHintLabel)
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
                                        .addComponent(testButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(statusLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void urlHintLabelMouseClicked(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2 && evt.isControlDown()) {
            // setSelected fires no ActionEvent, so this line does not run
            // enableCheckBoxActionPerformed or its changed call.
            enableCheckBox.setSelected(true);
            // The pattern <host[^>]*> also matches a tag with extra text before its closing
            // bracket, such as "<host name>".
            urlTextField.setText(urlHintLabel.getText().substring(5).
                    replaceAll("<host[^>]*>", "sharing-server.example").
                    replaceAll("<port>", "8080"));
            usernameTextField.setText("user");
            passwordField.setText("<password>");
        }
    }

    /**
     * Swing entry point that forwards to the inherited no-argument test routine.
     */
    private void testButtonActionPerformed(ActionEvent evt) {
        testButtonActionPerformed();
    }

    /**
     * Toggling the check box calls changed, which notifies the controller after the inherited
     * handling.
     */
    private void enableCheckBoxActionPerformed(ActionEvent evt) {
        changed();
    }

    @Override
    void changed() {
        // The inherited handling runs first, so the controller is notified only after the base
        // class has processed the change.
        super.changed();
        controller.changed();
    }

    @Override
    void checkConnection() throws Exception {
        ProjectSharingService service = Lookup.getDefault().lookup(ProjectSharingService.class);
        service.checkConnection(urlTextField.getText(), usernameTextField.getText(), new String(passwordField.getPassword()));
    }

    /**
     * The password goes through the separate password accessor, not the plain property one. The
     * changed call comes after all four widgets are filled, so the controller is notified once,
     * with the complete loaded state.
     */
    void load() {
        boolean enabled = CuratorPreferences.getBooleanProperty("projectsharing.enabled");
        enableCheckBox.setSelected(enabled);

        urlTextField.setText(CuratorPreferences.getProperty("projectsharing.server.url"));
        usernameTextField.setText(CuratorPreferences.getProperty("projectsharing.server.username"));
        passwordField.setText(CuratorPreferences.getPasswordProperty("projectsharing.server.password"));

        changed();
    }

    /**
     * Saves the enable flag and all three fields exactly as typed, even when sharing is disabled.
     * The inherited storeFinalCheck runs only after every preference is written.
     */
    void store() {
        boolean enabled = enableCheckBox.isSelected();
        CuratorPreferences.setBooleanProperty("projectsharing.enabled", enabled);

        CuratorPreferences.setProperty("projectsharing.server.url", urlTextField.getText());
        CuratorPreferences.setProperty("projectsharing.server.username", usernameTextField.getText());
        CuratorPreferences.setPasswordProperty("projectsharing.server.password", new String(passwordField.getPassword()));

        storeFinalCheck();
    }

    /**
     * A disabled panel is always valid, whatever the fields hold; for example, an unchecked box
     * with an empty URL gives true. When the box is checked, the result is whatever the inherited
     * isConnectionSpecified returns.
     */
    boolean valid() {
        return !enableCheckBox.isSelected() || isConnectionSpecified();
    }

    /**
     * This getter and the five below each return the widget created in initComponents, so the base
     * class works on the same controls shown here.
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

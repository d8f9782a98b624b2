/*
 * Lets the user choose between a bundled Clide installation, activated with a code, and a custom
 * installation path, and keeps that choice in CuratorPreferences. The controller calls load to
 * fill the widgets from stored preferences and store to write them back. The radio-button handlers
 * call changed, which refreshes which controls are enabled through updateView and then notifies
 * the controller. Status labels come from a license file under the user's home directory: a day
 * count read from it is added to the file's modification time, and the result is compared with the
 * current time. Activation installs the bundled executable, passes it the proxy settings, then
 * runs it with the code and scans its output for a grant line.
 */
package com.beldetia.chemcurator.options;

import beldetia.common.util.BasicEnvironment;
import beldetia.naming.document.osr.Clide;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.clide.ClideInstaller;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.util.FileChooserUtils;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.netbeans.core.ProxySettings;
import org.openide.filesystems.FileChooserBuilder;

/**
 * Both radio buttons belong to buttonGroup, so at most one of the bundled and custom modes is
 * selected. load clears the group first, so neither is selected when nothing is stored or
 * detected.
 */
public class ClideOptionsPanel extends JPanel {

    /**
     * Used only by the activate handler, which logs activation IOExceptions at INFO level.
     */
    private static final Logger logger = Logger.getLogger(ClideOptionsPanel.class.getName());
    /**
     * Swing labels render these strings as HTML. A status label holds one of them or an empty
     * string. The activate handler compares against the activated message with equals, so these
     * texts must stay distinct from one another.
     */
    private static final String CLIDE_ACTIVATED_MSG = "<html><font color=#008000>CLiDE is activated.</font></html>";
    private static final String CLIDE_EXPIRED_MSG = "<html><font color=#ff0000>Your CLiDE license has been expired.</font></html>";
    private static final String CLIDE_FAILED = "<html><font color=#ff0000>CLiDE activation failed.</font></html>";
    /**
     * Format string whose %s is filled with the exception message by the activate handler.
     */
    private static final String CLIDE_ERROR_MSG = "<html><font color=#ff0000><b>Error during activation:</b> %s</font></html>";
    /**
     * Folder names under the user's home directory. getClideStatusString picks one by its flag, so
     * bundled and custom installations each read their own license file.
     */
    private static final String INSTALLED_CLIDE_LICENSE_DIR = ".clide-batch";
    private static final String BUNDLED_CLIDE_LICENSE_DIR = ".clide-batch-4-chemcurator";

    /**
     * Notified through changed() whenever a mode radio button is clicked.
     */
    private final ClideOptionsPanelController controller;

    public ClideOptionsPanel(ClideOptionsPanelController controller) {
        this.controller = controller;

        // Must run before the listener below is attached, because it creates
        // activationCodeTextBox.
        initComponents();

        // Every edit to the activation code re-evaluates the activate button, so clearing the
        // field disables it at once.
        activationCodeTextBox.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateActivateButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateActivateButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateActivateButton();
            }
        });

        // Status labels start blank; load fills them from the license file once a mode is known.
        bundledClideStatusLabel.setText("");
        installedClideStatusLabel.setText("");
    }

    /**
     * The view is refreshed before the controller is told, so the enabled states already match the
     * new selection when the controller reacts.
     */
    void changed() {
        updateView();
        controller.changed();
    }

    /**
     * Looks only at the text, not at the selected mode. updateView adds the bundled-selected
     * condition, and the field itself is disabled unless bundled mode is selected.
     */
    public void updateActivateButton() {
        activateButton.setEnabled(!activationCodeTextBox.getText().isEmpty());
    }

    /**
     * Chooses a mode in order of precedence: a stored bundled choice (only where the installer is
     * supported), then a stored custom path, then whatever Clide detects on its own.
     */
    void load() {
        buttonGroup.clearSelection();

        boolean bundled = CuratorPreferences.getBooleanProperty("clide.bundled");
        boolean installed = CuratorPreferences.getBooleanProperty("clide.installed");

        // On unsupported platforms the bundled option cannot be picked, and a stored bundled flag
        // is ignored, so control falls through to the installed or detection branch.
        if (!ClideInstaller.IS_SUPPORTED) {
            bundledInstallationRadioButton.setEnabled(false);
        }

        if (bundled && ClideInstaller.IS_SUPPORTED) {
            bundledInstallationRadioButton.setSelected(true);
            bundledClideStatusLabel.setText(getClideStatusString(true));
        } else if (installed) {
            customInstallationRadioButton.setSelected(true);
            installationPathTextBox.setText(CuratorPreferences.getProperty("clide.path"));
            installedClideStatusLabel.setText(getClideStatusString(false));
        } else {
            // Clears any executable set earlier in this session, for example by activateClide,
            // before isAvailable and getCLiDEExecutable are consulted.
            Clide.setCLiDEExecutable(null);
            // A detected installation pre-selects custom mode and fills the path. It is not
            // written to preferences until store runs.
            if (Clide.isAvailable()) {
                customInstallationRadioButton.setSelected(true);
                installationPathTextBox.setText(Clide.getCLiDEExecutable());
                installedClideStatusLabel.setText(getClideStatusString(false));
            }
        }

        // Needed because setSelected does not fire the radio buttons' action listeners, so
        // changed() and updateView are not otherwise reached during load.
        updateView();
    }

    /**
     * Writes one of three outcomes: bundled, custom with a non-empty path, or neither, in which
     * case the keys are removed.
     */
    void store() {
        // Trimmed so that a path of only spaces counts as empty and falls to the removal branch.
        String installationPath = installationPathTextBox.getText().trim();

        if (bundledInstallationRadioButton.isSelected()) {
            // ClideInstaller.install runs on every store while bundled is selected, and the
            // absolute path it returns becomes the stored path.
            String path = ClideInstaller.install().getAbsolutePath();

            CuratorPreferences.setBooleanProperty("clide.bundled", true);
            CuratorPreferences.setBooleanProperty("clide.installed", false);
            // The activation code is saved only in bundled mode; the other branches leave any
            // stored code as it was.
            CuratorPreferences.setProperty("clide.activation.code", activationCodeTextBox.getText().trim());
            CuratorPreferences.setProperty("clide.path", path);
        } else if (customInstallationRadioButton.isSelected() && !installationPath.isEmpty()) {
            CuratorPreferences.setBooleanProperty("clide.bundled", false);
            CuratorPreferences.setBooleanProperty("clide.installed", true);
            CuratorPreferences.setProperty("clide.path", installationPath);
        } else {
            // With all three keys removed, the next load has no stored choice and falls back to
            // detection.
            CuratorPreferences.removeProperty("clide.bundled");
            CuratorPreferences.removeProperty("clide.installed");
            CuratorPreferences.removeProperty("clide.path");
        }
    }

    /**
     * Accepts every state. An empty custom path is not rejected here; store handles it by clearing
     * the preferences.
     */
    boolean valid() {
        return true;
    }

    /*
    * Reads the CLiDE license file under the user's home directory and tells whether the license has expired
     */
    private String getClideStatusString(boolean bundled) {
        // For example, the bundled flag gives
        // ".clide-batch-4-chemcurator/license/license-grant.txt", joined with the platform
        // separator and resolved against the user's home directory.
        String license = FilenameUtils.concat(
            bundled ? BUNDLED_CLIDE_LICENSE_DIR : INSTALLED_CLIDE_LICENSE_DIR,
            "license/license-grant.txt"
        );
        File licenseFile = new File(SystemUtils.getUserHome(), license);
        
        // Is 0 when the file cannot be read or has no matching line with a number.
        Integer daysToExpire = getDaysToExpire(licenseFile);
        
        // Example: file modified on day D with "Days to expiry: 30" gives an expiry of D+30; if
        // that lies before now the expired message is shown. With a day count of 0 the expiry
        // equals the modification time, which normally lies in the past, so the result is expired.
        try {
            Calendar expireDate = Calendar.getInstance();
            expireDate.setTimeInMillis(getFileModifiedTime(licenseFile).toMillis());
            expireDate.add(Calendar.DATE, daysToExpire);
            return expireDate.before(Calendar.getInstance()) ? CLIDE_EXPIRED_MSG : CLIDE_ACTIVATED_MSG;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Takes the first line that begins with the exact, case-sensitive prefix "Days to expiry" and
     * parses its first run of digits. For example, "Days to expiry: 45" gives 45, and a line with
     * no digits gives 0. The file is read with the default charset.
     */
    private Integer getDaysToExpire(File licenseFile) {
        try (BufferedReader br = new BufferedReader(new FileReader(licenseFile))) {
            String line = br.lines()
                    .filter(l -> l.startsWith("Days to expiry"))
                    .findFirst()
                    .orElse("");

            Matcher m = Pattern.compile("\\d+").matcher(line);
            return m.find() ? Integer.parseInt(m.group()) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Throws IOException when the file does not exist; getClideStatusString turns that into an
     * empty status.
     */
    private FileTime getFileModifiedTime(File file) throws IOException {
        Path path = Paths.get(file.getAbsolutePath());
        BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
        return attr.lastModifiedTime();
    }

    /**
     * Each group of controls is enabled only while its own radio button is selected. When load has
     * cleared the group and selected nothing, every control in both panels is disabled.
     */
    private void updateView() {
        activationCodeTextBox.setEnabled(bundledInstallationRadioButton.isSelected());
        // Requires bundled mode as well as a non-empty code, unlike updateActivateButton, which
        // checks only the text.
        activateButton.setEnabled(bundledInstallationRadioButton.isSelected() && !activationCodeTextBox.getText().isEmpty());
        activationCodeLabel.setEnabled(bundledInstallationRadioButton.isSelected());
        bundledClideStatusLabel.setEnabled(bundledInstallationRadioButton.isSelected());

        installationPathTextBox.setEnabled(customInstallationRadioButton.isSelected());
        browseButton.setEnabled(customInstallationRadioButton.isSelected());
        installationPathLabel.setEnabled(customInstallationRadioButton.isSelected());
        installedClideStatusLabel.setEnabled(customInstallationRadioButton.isSelected());
    }

    /**
     * Steps run in a fixed order: install, point Clide at the install directory, send the proxy
     * settings, then run the license command. Returns true only if some line of the process's
     * standard output contains "License granted"; standard error is not read.
     */
    private boolean activateClide(String activationCode) throws IOException {
        File installDir = ClideInstaller.install();
        if (installDir != null) {
            // After setting the executable, the path is read back from Clide, and that value is
            // what gets run.
            Clide.setCLiDEExecutable(installDir.getAbsolutePath());
            File clideBatch = new File(Clide.getCLiDEExecutable());

            setProxySettings(clideBatch);

            // Separate arguments so that spaces in the path or the code cannot split or add arguments
            String[] command = {
                clideBatch.getAbsolutePath(),
                "--license-key=" + activationCode,
                "--integration-challenge=<integration-challenge>"
            };

            Runtime runtime = Runtime.getRuntime();
            // exec throws IOException if the process cannot start; that exception propagates to
            // the activate handler.
            Process process = runtime.exec(command);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Reading blocks until a matching line arrives or the process closes its output.
                // anyMatch stops at the first match.
                return reader.lines().anyMatch(l -> l.contains("License granted"));
            } catch (IOException ex) {
                // A failure while reading output counts as not granted rather than as an error.
                return false;
            }
        } else {
            // A null install directory is reported to the activate handler, which shows this
            // message in the status label.
            throw new IOException("Cannot install CLiDE for ChemCurator.");
        }
    }

    /**
     * Reads the HTTP proxy host and port from the NetBeans platform settings and passes them to
     * the executable as arguments.
     */
    private void setProxySettings(File clideBatch) throws IOException {
        String proxyServer = ProxySettings.getHttpHost();
        String proxyPort = ProxySettings.getHttpPort();

        // If either value is blank, both are sent as "UNSET". For example, a host with an empty
        // port still sends UNSET for both.
        if (StringUtils.isBlank(proxyServer)
                || StringUtils.isBlank(proxyPort)) {
            proxyServer = "UNSET";
            proxyPort = "UNSET";
        }

        String[] command = {
            clideBatch.getAbsolutePath(),
            "--proxy-server=" + proxyServer,
            "--proxy-port=" + proxyPort,
            "--integration-challenge=<integration-challenge>"
        };

        Runtime runtime = Runtime.getRuntime();
        // The started process is not waited on, and its output is not read.
        runtime.exec(command);
    }

    /**
     * Builds two titled panels stacked vertically. Each holds a radio button, a caption, a text
     * field with a button beside it, and a status label, with texts taken from the resource
     * bundle. The fields and buttons start disabled until updateView enables them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        bundledPanel = new javax.swing.JPanel();
        bundledInstallationRadioButton = new javax.swing.JRadioButton();
        activationCodeLabel = new javax.swing.JLabel();
        activationCodeTextBox = new javax.swing.JTextField();
        bundledClideStatusLabel = new javax.swing.JLabel();
        activateButton = new javax.swing.JButton();
        customPanel = new javax.swing.JPanel();
        customInstallationRadioButton = new javax.swing.JRadioButton();
        installationPathLabel = new javax.swing.JLabel();
        installationPathTextBox = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        installedClideStatusLabel = new javax.swing.JLabel();

        bundledPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        // Adding both radio buttons to the same group (here and for the custom button) keeps the
        // two modes mutually exclusive.
        buttonGroup.add(bundledInstallationRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(bundledInstallationRadioButton, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.bundledInstallationRadioButton.text")); // NOI18N
        bundledInstallationRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bundledInstallationRadioButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(activationCodeLabel, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.activationCodeLabel.text")); // NOI18N

        activationCodeTextBox.setText(org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.activationCodeTextBox.text")); // NOI18N
        activationCodeTextBox.setEnabled(false);

        org.openide.awt.Mnemonics.setLocalizedText(bundledClideStatusLabel, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.bundledClideStatusLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(activateButton, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.activateButton.text")); // NOI18N
        activateButton.setEnabled(false);
        // The activate button gets fixed minimum, maximum and preferred sizes, so it keeps its
        // width while the text field beside it stretches.
        activateButton.setMaximumSize(new java.awt.Dimension(85, 23));
        activateButton.setMinimumSize(new java.awt.Dimension(85, 23));
        activateButton.setPreferredSize(new java.awt.Dimension(90, 22));
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activateButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout bundledPanelLayout = new javax.swing.GroupLayout(bundledPanel);
        bundledPanel.setLayout(bundledPanelLayout);
        bundledPanelLayout.setHorizontalGroup(
            bundledPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(bundledPanelLayout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(bundledPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(bundledInstallationRadioButton)
                    .addGroup(bundledPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(bundledPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(bundledPanelLayout.createSequentialGroup()
                                .addComponent(activationCodeTextBox, javax.swing.GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(activateButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(activationCodeLabel)
                            .addComponent(bundledClideStatusLabel))))
                .addContainerGap())
        );
        bundledPanelLayout.setVerticalGroup(
            bundledPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(bundledPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(bundledInstallationRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(activationCodeLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bundledPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(activationCodeTextBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(activateButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bundledClideStatusLabel)
                .addGap(8, 8, 8))
        );

        customPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        buttonGroup.add(customInstallationRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(customInstallationRadioButton, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.customInstallationRadioButton.text")); // NOI18N
        customInstallationRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customInstallationRadioButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(installationPathLabel, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.installationPathLabel.text")); // NOI18N

        installationPathTextBox.setText(org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.installationPathTextBox.text")); // NOI18N
        installationPathTextBox.setEnabled(false);

        org.openide.awt.Mnemonics.setLocalizedText(browseButton, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.browseButton.text")); // NOI18N
        browseButton.setEnabled(false);
        browseButton.setPreferredSize(new java.awt.Dimension(90, 22));
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(installedClideStatusLabel, org.openide.util.NbBundle.getMessage(ClideOptionsPanel.class, "ClideOptionsPanel.installedClideStatusLabel.text")); // NOI18N

        javax.swing.GroupLayout customPanelLayout = new javax.swing.GroupLayout(customPanel);
        customPanel.setLayout(customPanelLayout);
        customPanelLayout.setHorizontalGroup(
            customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(customPanelLayout.createSequentialGroup()
                .addGap(3, 3, 3)
                .addGroup(customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(customInstallationRadioButton)
                    .addGroup(customPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(customPanelLayout.createSequentialGroup()
                                .addComponent(installationPathTextBox, javax.swing.GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(browseButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(customPanelLayout.createSequentialGroup()
                                .addGroup(customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(installationPathLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(installedClideStatusLabel))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        customPanelLayout.setVerticalGroup(
            customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(customPanelLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(customInstallationRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(installationPathLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(customPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installationPathTextBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(installedClideStatusLabel)
                .addGap(8, 8, 8))
        );

        // The outer layout stretches both panels across the full width and places the bundled
        // panel above the custom one.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(bundledPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(customPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(bundledPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(customPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears the label first so an earlier status is not left in view. If activation fails, the
     * license file decides the message: an expired license shows the expired text, while an empty
     * or still-valid status shows the failure text, because "activated" would contradict the
     * failed run.
     */
    private void activateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_activateButtonActionPerformed
        try {
            bundledClideStatusLabel.setText("");
            
            if (activateClide(activationCodeTextBox.getText().trim())) {
                bundledClideStatusLabel.setText(CLIDE_ACTIVATED_MSG);
            } else {
                String statusMsg = getClideStatusString(true);                
                if (statusMsg.isEmpty() || CLIDE_ACTIVATED_MSG.equals(statusMsg)) {
                    statusMsg = CLIDE_FAILED;
                }
                bundledClideStatusLabel.setText(statusMsg);
            }
        } catch (IOException ex) {
            // The exception message is shown to the user inside the HTML error template, and the
            // full exception is logged.
            bundledClideStatusLabel.setText(String.format(CLIDE_ERROR_MSG, ex.getMessage()));
            logger.log(Level.INFO, "CLiDE activation failed: " + ex.getMessage(), ex);
        }
    }//GEN-LAST:event_activateButtonActionPerformed

    /**
     * Fills the custom path field from a file chooser that opens in the user's home directory. The
     * chosen path is only written to preferences when store runs.
     */
    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        List<FileFilter> fileFilters = new ArrayList<>();
        // Only on Windows is the chooser limited to directories and .exe files; on other platforms
        // the filter list is empty.
        if (BasicEnvironment.isWindows()) {
            fileFilters.add(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Lowercasing first lets names such as "CLIDE.EXE" match the ".exe" check.
                    String filePath = file.getAbsolutePath().toLowerCase();
                    return file.isDirectory() || (filePath.endsWith(".exe"));
                }

                @Override
                public String getDescription() {
                    return "Supported file formats (*.exe)";
                }
            });
        }

        FileChooserBuilder fileChooser = FileChooserUtils.newFileChooserBuilder(
                CuratorProject.class,
                "Select CLiDE Location",
                "Select",
                SystemUtils.getUserHome(),
                fileFilters
        );

        File file = FileChooserUtils.showOpenDialog(fileChooser, getRootPane());

        // A cancelled dialog gives null, and the field is then left unchanged.
        if (file != null) {
            installationPathTextBox.setText(file.getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * Runs detection only when the path field is blank, so a path the user already typed or loaded
     * is never overwritten.
     */
    private void customInstallationRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_customInstallationRadioButtonActionPerformed
        // Clears any executable set earlier, for example by activation, before asking Clide for
        // availability and a path.
        Clide.setCLiDEExecutable(null);
        if (StringUtils.isBlank(installationPathTextBox.getText()) && Clide.isAvailable()) {
            installationPathTextBox.setText(Clide.getCLiDEExecutable());
            installedClideStatusLabel.setText(getClideStatusString(false));
        }
        changed();
    }//GEN-LAST:event_customInstallationRadioButtonActionPerformed

    /**
     * Only refreshes the view; the bundled status label keeps whatever load or the last activation
     * set.
     */
    private void bundledInstallationRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bundledInstallationRadioButtonActionPerformed
        changed();
    }//GEN-LAST:event_bundledInstallationRadioButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton activateButton;
    private javax.swing.JLabel activationCodeLabel;
    /**
     * Its trimmed text is both stored by store and passed to activateClide.
     */
    private javax.swing.JTextField activationCodeTextBox;
    private javax.swing.JButton browseButton;
    private javax.swing.JLabel bundledClideStatusLabel;
    private javax.swing.JRadioButton bundledInstallationRadioButton;
    private javax.swing.JPanel bundledPanel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JRadioButton customInstallationRadioButton;
    private javax.swing.JPanel customPanel;
    private javax.swing.JLabel installationPathLabel;
    /**
     * An empty or blank value here makes store remove the Clide keys, and makes the custom radio
     * handler try detection.
     */
    private javax.swing.JTextField installationPathTextBox;
    private javax.swing.JLabel installedClideStatusLabel;
    // End of variables declaration//GEN-END:variables
}

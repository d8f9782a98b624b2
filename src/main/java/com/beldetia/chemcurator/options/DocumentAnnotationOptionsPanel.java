/*
 * Swing options panel that edits the document annotation settings, which are kept as one
 * comma-separated string of +name and -name tokens in the "annotation.options" preference. load()
 * parses that string into the check boxes and the OSR tool choice, store() rebuilds it from them
 * and appends fixed timeout tokens, and the reset button writes the defaults and calls load().
 * Every option control reports through changed(), which notifies the controller and calls
 * updateView() to enable or disable controls from the systematic-only box and the OSR tools
 * available. Because store() writes "+" only for controls that are both enabled and selected, the
 * enabled states decide what is saved.
 */
package com.beldetia.chemcurator.options;

import beldetia.naming.document.osr.OSR;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectBuilder;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;

import org.apache.commons.lang3.StringUtils;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public final class DocumentAnnotationOptionsPanel extends JPanel {

    /**
     * Only ever written as "-common", which load() reads as systematic-only; no "+common" token is
     * ever produced by store().
     */
    private static final String OPT_COMMON = "common";

    private static final String OPT_GROUPS = "groups";

    private static final String OPT_ELEMENTS = "elements";

    private static final String OPT_IONS = "ions";

    private static final String OPT_CLIDE = "clide";

    private static final String OPT_OSRA = "osra";

    private static final String OPT_IMAGO = "imago";

    private static final String OPT_FILTER_OSR = "filterosr";

    /**
     * Tool tokens that stand for all three tools at once; getAnnotationOptions() substitutes it
     * for "+osr" and store() writes it when the automatic choice is selected.
     */
    private static final String OPT_ENABLE_OSR = "+clide,+osra,+imago";

    /**
     * The only token that load() treats as OSR switched off; it must match a whole comma-separated
     * token exactly.
     */
    private static final String OPT_DISABLE_OSR = "-osr";

    private static final int OSR_TIMEOUT_SEC = 60;

    /**
     * Starts with a comma so it can be appended straight after the joined tokens; with 60 seconds
     * it becomes ",clidetimeout=60,osratimeout=60,imagotimeout=60". load() never looks these
     * tokens up.
     */
    private static final String OSR_TIMEOUT_OPTIONS =
        String.format(",clidetimeout=%d,osratimeout=%d,imagotimeout=%d", OSR_TIMEOUT_SEC, OSR_TIMEOUT_SEC, OSR_TIMEOUT_SEC);

    /**
     * Expands to "+groups,-elements,-ions,+clide,+osra,+imago,-filterosr" followed by the timeout
     * tokens; used when the preference is unset and by the reset button.
     */
    private static final String DEFAULT_OPTIONS =
        "+" + OPT_GROUPS + ",-" + OPT_ELEMENTS + ",-" + OPT_IONS
            + ",+" + OPT_CLIDE + ",+" + OPT_OSRA + ",+" + OPT_IMAGO + ",-" + OPT_FILTER_OSR
            + OSR_TIMEOUT_OPTIONS;

    private static final String OSR_HELP_URL = "https://docs.vendor.example/display/docs/configuring-osr-tools-for-document-to-structure.md";

    /**
     * Controls the behavior and the associated UI of this panel.
     */
    private final DocumentAnnotationOptionsPanelController controller;

    /**
     * Toggles whether elements should be recognized in the text.
     */
    private JCheckBox elementsCheckBox;

    /**
     * Toggles filtering of the OSR results.
     */
    private JCheckBox filterOsrCheckBox;

    /**
     * Toggles whether group formulas should be recognized in the text.
     */
    private JCheckBox groupsCheckBox;

    /**
     * Toggles whether ions should be recognized in the text.
     */
    private JCheckBox ionsCheckBox;

    /**
     * Button that links to the help page about configuring OSR tools.
     */
    private JButton osrHelpButton;

    /**
     * Checkbox for toggling whether OSR should be applied to the images in a document.
     */
    private JCheckBox osrCheckBox;

    /**
     * Choice for using all OSR tools.
     */
    private JRadioButton osrOptionAuto;

    /**
     * Choice for preferring Clide.
     */
    private JRadioButton osrOptionClide;

    /**
     * Choice for preferring Imago.
     */
    private JRadioButton osrOptionImago;

    /**
     * Choice for preferring OSRA.
     */
    private JRadioButton osrOptionOsra;

    /**
     * Container for all OSR-specific stuff
     */
    private JPanel osrPanel;

    /**
     * Makes the four OSR choices mutually exclusive, so selecting one radio deselects whichever
     * was selected before.
     */
    private ButtonGroup osrRadioButtonGroup;

    private JButton resetButton;

    /**
     * Checkbox for toggling between systematic and trivial nomenclature.
     */
    private JCheckBox systematicOnlyCheckBox;

    /**
     * Container for checkboxes enabling/disabling text recognition.
     */
    private JPanel textPanel;

    /**
     * The controls keep their built-in initial states until load() copies the preference into
     * them; user changes are reported back through the controller.
     */
    DocumentAnnotationOptionsPanel(final DocumentAnnotationOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
    }

    /**
     * Creates every control, adds the radios to the group, sets localized labels and mnemonics
     * from the bundle, wires the listeners and lays out the two boxes and the reset button; the
     * preference is not read here.
     */
    private void initComponents() {
        osrRadioButtonGroup = new ButtonGroup();
        osrPanel = new JPanel();
        osrOptionAuto = new JRadioButton();
        osrOptionClide = new JRadioButton();
        osrOptionOsra = new JRadioButton();
        osrOptionImago = new JRadioButton();
        osrCheckBox = new JCheckBox();
        osrHelpButton = new JButton();
        filterOsrCheckBox = new JCheckBox();
        textPanel = new JPanel();
        ionsCheckBox = new JCheckBox();
        elementsCheckBox = new JCheckBox();
        groupsCheckBox = new JCheckBox();
        systematicOnlyCheckBox = new JCheckBox();
        resetButton = new JButton();

        osrPanel.setBorder(BorderFactory.createTitledBorder(
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrPanel.border.title")));

        osrRadioButtonGroup.add(osrOptionAuto);
        // Auto is the group's initial choice, the same fallback load() uses.
        osrOptionAuto.setSelected(true);
        Mnemonics.setLocalizedText(osrOptionAuto,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrOptionAuto.text"));
        // Every option control routes its action to componentActionPerformed, so any click reaches
        // changed() and the controller.
        osrOptionAuto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        osrRadioButtonGroup.add(osrOptionClide);
        Mnemonics.setLocalizedText(osrOptionClide,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrOptionClide.text"));
        osrOptionClide.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        osrRadioButtonGroup.add(osrOptionOsra);
        Mnemonics.setLocalizedText(osrOptionOsra,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrOptionOsra.text"));
        osrOptionOsra.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        osrRadioButtonGroup.add(osrOptionImago);
        Mnemonics.setLocalizedText(osrOptionImago,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrOptionImago.text"));
        osrOptionImago.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(osrCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.osrCheckBox.text"));
        osrCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        // The icon is loaded from the classpath resource next to the other common icons.
        osrHelpButton.setIcon(new ImageIcon(getClass().getResource(
            "/com/beldetia/icons/common/help16.png")));
        osrHelpButton.setToolTipText(NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
            "DocumentAnnotationOptionsPanel.osrHelpButton.toolTipText"));
        osrHelpButton.setPreferredSize(new Dimension(26, 23));
        osrHelpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                osrHelpButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(filterOsrCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.filterOsrCheckBox.text"));
        filterOsrCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        // OSR box: the first row holds the enable checkbox, the four tool choices and the help
        // button; the filter checkbox sits alone on a second row.
        GroupLayout osrPanelLayout = new GroupLayout(osrPanel);
        osrPanel.setLayout(osrPanelLayout);
        osrPanelLayout.setHorizontalGroup(
            osrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(osrPanelLayout.createSequentialGroup()
                    .addGroup(osrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(osrPanelLayout.createSequentialGroup()
                            .addComponent(osrCheckBox)
                            .addGap(18, 18, 18)
                                .addComponent(osrOptionAuto)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(osrOptionClide)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(osrOptionOsra)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(osrOptionImago)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(osrHelpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(filterOsrCheckBox)
                    )
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        osrPanelLayout.setVerticalGroup(
            osrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(osrPanelLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(osrPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(osrHelpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(osrPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(osrCheckBox)
                                .addComponent(osrOptionAuto)
                            .addComponent(osrOptionClide)
                            .addComponent(osrOptionOsra)
                            .addComponent(osrOptionImago)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(filterOsrCheckBox)
                    .addGap(0, 0, 0))
        );

        textPanel.setBorder(BorderFactory.createTitledBorder(
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.textPanel.border.title")));

        Mnemonics.setLocalizedText(ionsCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.ionsCheckBox.text"));
        ionsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(elementsCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.elementsCheckBox.text"));
        elementsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(groupsCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.groupsCheckBox.text"));
        groupsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(systematicOnlyCheckBox,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.systematicOnlyCheckBox.text"));
        systematicOnlyCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        // The text options stack in one column, systematic-only first.
        GroupLayout textPanelLayout = new GroupLayout(textPanel);
        textPanel.setLayout(textPanelLayout);
        textPanelLayout.setHorizontalGroup(
            textPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(textPanelLayout.createSequentialGroup()
                    .addGroup(textPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(systematicOnlyCheckBox)
                        .addComponent(groupsCheckBox)
                        .addComponent(elementsCheckBox)
                        .addComponent(ionsCheckBox))
                    .addGap(0, 0, Short.MAX_VALUE))
        );

        textPanelLayout.setVerticalGroup(
            textPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(textPanelLayout.createSequentialGroup()
                    .addComponent(systematicOnlyCheckBox)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(groupsCheckBox)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(elementsCheckBox)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(ionsCheckBox))
        );

        Mnemonics.setLocalizedText(resetButton,
            NbBundle.getMessage(DocumentAnnotationOptionsPanel.class,
                "DocumentAnnotationOptionsPanel.resetButton.text"));
        resetButton.setPreferredSize(new Dimension(130, 23));
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        // Text box on top, OSR box below it, and the reset button aligned right under both.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(textPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(osrPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(resetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGap(0, 0, 0))
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addComponent(textPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(osrPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(resetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

    }

    /**
     * Opens the OSR help page through the platform's external browser displayer; the malformed-URL
     * exception is swallowed because the address is a constant.
     */
    private void osrHelpButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        try {
            HtmlBrowser.URLDisplayer.getDefault().showURLExternal(new URL(OSR_HELP_URL));
        } catch (final MalformedURLException ne) {
            // the URL is a constant; nothing to do
        }
    }

    /**
     * Shared by every option control; the event itself is not used.
     */
    private void componentActionPerformed(final java.awt.event.ActionEvent evt) {
        changed();
    }

    /**
     * Writes the defaults straight to the preference, not through store(), then reloads so the
     * controls show them; the preference therefore changes before any apply step.
     */
    private void resetButtonActionPerformed(final ActionEvent evt) {
        CuratorPreferences.setProperty("annotation.options", DEFAULT_OPTIONS);
        load();
    }

    /**
     * Returns the effective option string, lower-cased and with the "+osr" shorthand expanded. The
     * \b keeps "+osra" untouched, so "+Groups,+OSR" becomes "+groups,+clide,+osra,+imago" while
     * "+osra" stays as it is.
     */
    public static String getAnnotationOptions() {
        final String optsProperty = CuratorPreferences.getProperty(
            "annotation.options", DEFAULT_OPTIONS);
        return optsProperty.toLowerCase().replaceAll("[+]osr\\b", OPT_ENABLE_OSR);
    }

    void load() {
        // Tokens are compared whole and untrimmed, so " +groups" with a leading space counts as
        // neither enabled nor disabled.
        final List<String> opts = Arrays.asList(getAnnotationOptions().split(","));
        // Checked only when "-common" is present; the defaults hold no common token, so the box
        // starts unchecked.
        systematicOnlyCheckBox.setSelected(isDisabled(opts, OPT_COMMON));
        groupsCheckBox.setSelected(isEnabled(opts, OPT_GROUPS));
        elementsCheckBox.setSelected(isEnabled(opts, OPT_ELEMENTS));
        ionsCheckBox.setSelected(isEnabled(opts, OPT_IONS));

        // Only the exact "-osr" token turns OSR off; a string with all three tools set to "-"
        // still leaves the OSR box checked.
        final boolean osrIsDisabled = opts.contains(OPT_DISABLE_OSR);

        // With OSR off, the tool choice and the filter fall back to their neutral states.
        if (osrIsDisabled) {
            osrCheckBox.setSelected(false);
            osrOptionAuto.setSelected(true);
            filterOsrCheckBox.setSelected(false);
        } else {
            final boolean clide = isEnabled(opts, OPT_CLIDE);
            final boolean osra = isEnabled(opts, OPT_OSRA);
            final boolean imago = isEnabled(opts, OPT_IMAGO);

            osrCheckBox.setSelected(true);
            // Auto is selected first as the fallback; a later setSelected(true) on a single-tool
            // radio moves the group's selection away from it, while setSelected(false) leaves it
            // alone. So "+clide,-osra,-imago" selects Clide, but "+clide,+osra,+imago", any two
            // tools, or none keeps Auto.
            osrOptionAuto.setSelected(true);
            osrOptionClide.setSelected(clide && !osra && !imago);
            osrOptionOsra.setSelected(!clide && osra && !imago);
            osrOptionImago.setSelected(!clide && !osra && imago);

            filterOsrCheckBox.setSelected(isEnabled(opts, OPT_FILTER_OSR));
        }
        AbstractProjectBuilder.setClidePath();
        // Refreshes the enabled states so they match the newly loaded selections, which store()
        // depends on.
        updateView();
    }

    /**
     * Rebuilds the option string in a fixed order and saves it to the preference, in the form
     * load() reads back.
     */
    void store() {
        final List<String> opts = new ArrayList<>();

        // Nothing is written when unchecked, so a cleared box simply drops the "-common" token.
        if (systematicOnlyCheckBox.isSelected()) {
            opts.add("-" + OPT_COMMON);
        }
        // While systematic-only is checked these three boxes are disabled, so switchOption writes
        // them as "-" whatever their check marks show.
        opts.add(switchOption(OPT_GROUPS, groupsCheckBox));
        opts.add(switchOption(OPT_ELEMENTS, elementsCheckBox));
        opts.add(switchOption(OPT_IONS, ionsCheckBox));

        if (osrCheckBox.isSelected()) {
            // With Auto selected the combined tool token is written instead of three single ones.
            if (osrOptionAuto.isSelected()) {
                opts.add(OPT_ENABLE_OSR);
            } else {
                // Only the selected radio, if enabled, yields "+"; with Osra chosen this gives
                // "-clide,+osra,-imago".
                opts.add(switchOption(OPT_CLIDE, osrOptionClide));
                opts.add(switchOption(OPT_OSRA, osrOptionOsra));
                opts.add(switchOption(OPT_IMAGO, osrOptionImago));
            }
            opts.add(switchOption(OPT_FILTER_OSR, filterOsrCheckBox));
        } else {
            // With OSR off only "-osr" is written, with no tool or filter tokens; load() then
            // clears the filter box.
            opts.add(OPT_DISABLE_OSR);
        }
        // Example: groups checked, elements and ions unchecked, OSR on with Auto and no filter
        // gives exactly DEFAULT_OPTIONS.
        final String optsProperty = StringUtils.join(opts, ",") + OSR_TIMEOUT_OPTIONS;
        CuratorPreferences.setProperty(
            "annotation.options", optsProperty);
    }

    /**
     * True only for an exact "+name" token; a missing token counts as not enabled.
     */
    private static boolean isEnabled(final List<String> opts, final String option) {
        return opts.contains("+" + option);
    }

    /**
     * True only for an exact "-name" token, so a missing token is neither enabled nor disabled.
     */
    private static boolean isDisabled(final List<String> opts, final String option) {
        return opts.contains("-" + option);
    }

    private static String switchOption(final String optionName, final JToggleButton component) {
        // A checked but disabled control still yields "-name", so the enabled state set by
        // updateView() at store time decides what is saved.
        return component.isEnabled() && component.isSelected() ? ("+" + optionName) : ("-" + optionName);
    }

    @SuppressWarnings("WeakerAccess")
    void changed() {
        // Notifies the controller first, then refreshes enabled states so dependent controls
        // follow the click at once; checking systematic-only greys out the groups, elements and
        // ions boxes.
        controller.changed();
        updateView();
    }

    @Override
    public void paint(final Graphics g) {
        // Every repaint re-runs updateView(), so enabled states follow the tool availability OSR
        // reports at that moment.
        super.paint(g);
        updateView();
    }

    /**
     * Enables controls from OSR tool availability and the systematic-only box; selections are left
     * untouched. The OSR checkbox needs at least one tool; the choices and the filter need that
     * checkbox enabled and checked; each tool choice also needs its own tool, except Clide, which
     * is also enabled when ClideOptionsPanelController.isChangedStatic() is true.
     */
    private void updateView() {
        final boolean hasClide = OSR.isClideAvailable();
        final boolean hasOsra = OSR.isOSRAAvailable();
        final boolean hasImago = OSR.isImagoAvailable();
        final boolean hasOsr = hasClide || hasOsra || hasImago;
        final boolean systematicOnly = systematicOnlyCheckBox.isSelected();

        groupsCheckBox.setEnabled(!systematicOnly);
        elementsCheckBox.setEnabled(!systematicOnly);
        ionsCheckBox.setEnabled(!systematicOnly);

        osrCheckBox.setEnabled(hasOsr);
        final boolean osrEnabled = osrCheckBox.isEnabled() && osrCheckBox.isSelected();
        osrOptionAuto.setEnabled(osrEnabled);
        osrOptionClide.setEnabled(osrEnabled && (hasClide || ClideOptionsPanelController.isChangedStatic()));
        osrOptionOsra.setEnabled(osrEnabled && hasOsra);
        osrOptionImago.setEnabled(osrEnabled && hasImago);
        filterOsrCheckBox.setEnabled(osrEnabled);
    }

    // TODO validation
    boolean valid() {
        return true;
    }

}

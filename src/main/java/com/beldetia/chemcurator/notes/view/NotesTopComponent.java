/*
 * Shows one notes document in an editable text area, with a toolbar for zoom and line wrapping.
 * The constructor builds the form in initComponents and then wires the text area in initTextArea,
 * which binds it to the data object's shared document, hooks up undo and redo, and installs the
 * wheel and key zoom handlers. Every zoom path (toolbar, Ctrl with the wheel, or Ctrl with + or -)
 * ends in zoom, which resizes the monospaced font. zoom also stores the size as a module
 * preference, which restoreFontSize reads when the next window opens.
 */
package com.beldetia.chemcurator.notes.view;

import com.beldetia.chemcurator.notes.model.NotesDataObject;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.awt.UndoRedo;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.RetainLocation;
import org.openide.windows.TopComponent;

@TopComponent.Description(
        preferredID = "StructureListTopComponent",
        iconBase = "com/beldetia/chemcurator/icons/notes.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
@RetainLocation("editor")
public final class NotesTopComponent extends EditorTopComponent {

    private static final String FONT_FAMILY = "Monospaced";

    private static final int DEFAULT_FONT_SIZE = 12;

    /**
     * Each zoom step scales the font by this factor, truncated to an int, but changes it by at
     * least one point.
     */
    private static final double ZOOM_FACTOR = 1.2;

    /**
     * Together with ZOOM_MAX_SIZE, the bounds to which zoom clamps the font size.
     */
    private static final int ZOOM_MIN_SIZE = 6;

    private static final int ZOOM_MAX_SIZE = 72;

    /**
     * Preference key under which the size is stored as a string; every notes window of the module
     * reads and writes the same key.
     */
    private static final String PROP_FONT_SIZE = "notesFontSize";

    private final NotesDataObject notesDataObject;

    /**
     * Records edits on the document once initTextArea registers it, and is handed to the window
     * system by getUndoRedo.
     */
    private final UndoRedo.Manager undoRedoManager;

    /**
     * Current size in points; replaced by the stored preference before the text area's font is
     * set.
     */
    private Integer fontSize = DEFAULT_FONT_SIZE;

    private JToolBar.Separator jSeparator1;

    private JToggleButton lineWrappingButton;

    private JScrollPane scrollPane;

    private JTextArea textArea;

    private JToolBar toolBar;

    private JButton zoomInButton;

    private JButton zoomOutButton;

    public NotesTopComponent(NotesDataObject notesDataObject) {
        super(notesDataObject);
        this.notesDataObject = notesDataObject;
        this.undoRedoManager = new UndoRedo.Manager();

        // initComponents must run first, because initTextArea uses the text area and scroll pane
        // that it creates.
        initComponents();
        initTextArea();
    }

    private void initTextArea() {
        // Read before the font is built, so the window opens at the last size set in any notes
        // window.
        restoreFontSize();

        textArea.setFont(new Font(FONT_FAMILY, Font.PLAIN, fontSize));
        // Uses the data object's document instead of a new one, so the text area shows the loaded
        // file and its edits reach the autosave listener.
        textArea.setDocument(notesDataObject.getDocument());
        // Registered on the shared document, so edits made here can be undone through this
        // window's manager.
        textArea.getDocument().addUndoableEditListener(undoRedoManager);
        textArea.addMouseWheelListener((MouseWheelEvent e) -> {
            // Only with Ctrl held does the wheel change the font size. Otherwise the scroll pane
            // scrolls the notes, since the wheel event stops at this listener.
            if (e.isControlDown()) {
                // Wheel rotation is negative when the wheel turns away from the user, and zoom
                // treats a negative value as enlarging the font.
                zoom(e.getWheelRotation());
            } else {
                scrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(textArea, e, scrollPane));
            }
        });
        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // The typed character is checked on key release, so Ctrl with + enlarges and Ctrl
                // with - shrinks, in the same directions as the toolbar buttons.
                if (event.isControlDown() && event.getKeyChar() == '+') {
                    zoom(-1);
                } else if (event.isControlDown() && event.getKeyChar() == '-') {
                    zoom(1);
                }
            }
        });
    }

    /**
     * A negative direction enlarges the font; anything else, zero included, shrinks it. Enlarging
     * takes the larger of size+1 and the truncated size*1.2, capped at 72, so 12 gives max(13, 14)
     * = 14. Shrinking takes the smaller of size-1 and the truncated size/1.2, floored at 6, so 7
     * gives min(6, 5) = 5, raised to 6. The starting size comes from the current font, not from
     * fontSize.
     */
    private void zoom(int direction) {
        int currentSize = textArea.getFont().getSize();
        fontSize = (direction < 0)
                ? Math.min(Math.max(currentSize + 1, (int) (currentSize * ZOOM_FACTOR)), ZOOM_MAX_SIZE)
                : Math.max(Math.min(currentSize - 1, (int) (currentSize / ZOOM_FACTOR)), ZOOM_MIN_SIZE);
        textArea.setFont(new Font(FONT_FAMILY, Font.PLAIN, fontSize));
        // Saved on every step, so the latest zoom in any notes window is the size the next window
        // restores.
        persistFontSize();
    }

    private void persistFontSize() {
        // Preferences are module-wide, not per file, so all notes windows share one font size.
        Preferences preferences = NbPreferences.forModule(getClass());
        preferences.put(PROP_FONT_SIZE, fontSize.toString());
    }

    private void restoreFontSize() {
        Preferences preferences = NbPreferences.forModule(getClass());
        // Falls back to 12 when nothing is stored; the stored string is parsed as given and is not
        // checked against the zoom bounds.
        fontSize = Integer.valueOf(preferences.get(PROP_FONT_SIZE, String.valueOf(DEFAULT_FONT_SIZE)));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        toolBar = new JToolBar();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        jSeparator1 = new JToolBar.Separator();
        lineWrappingButton = new JToggleButton();

        scrollPane.setBorder(null);

        textArea.setColumns(20);
        // Wrapping starts on, which matches the selected state of the toggle button set below;
        // word wrap breaks lines between words.
        textArea.setLineWrap(true);
        textArea.setTabSize(4);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        scrollPane.setViewportView(textArea);

        toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(128, 128, 128)), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setPreferredSize(new Dimension(300, 37));

        zoomInButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_in24.png"))); // NOI18N
        zoomInButton.setToolTipText(NbBundle.getMessage(NotesTopComponent.class, "NotesTopComponent.zoomInButton.toolTipText")); // NOI18N
        // Not focusable, so clicking the button leaves keyboard focus in the text area, where the
        // Ctrl key zoom listens.
        zoomInButton.setFocusable(false);
        zoomInButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomInButton.setMaximumSize(new Dimension(32, 32));
        zoomInButton.setMinimumSize(new Dimension(32, 32));
        zoomInButton.setPreferredSize(new Dimension(32, 32));
        zoomInButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomInButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomInButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomInButton);

        zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_out24.png"))); // NOI18N
        zoomOutButton.setToolTipText(NbBundle.getMessage(NotesTopComponent.class, "NotesTopComponent.zoomOutButton.toolTipText")); // NOI18N
        zoomOutButton.setFocusable(false);
        zoomOutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomOutButton.setMaximumSize(new Dimension(32, 32));
        zoomOutButton.setMinimumSize(new Dimension(32, 32));
        zoomOutButton.setPreferredSize(new Dimension(32, 32));
        zoomOutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomOutButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomOutButton);

        toolBar.add(jSeparator1);

        lineWrappingButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/chemcurator/wrap_lines24.png"))); // NOI18N
        // Starts selected so the toggle agrees with the initial line wrapping of the text area.
        lineWrappingButton.setSelected(true);
        lineWrappingButton.setToolTipText(NbBundle.getMessage(NotesTopComponent.class, "NotesTopComponent.lineWrappingButton.toolTipText")); // NOI18N
        lineWrappingButton.setFocusable(false);
        lineWrappingButton.setHorizontalTextPosition(SwingConstants.CENTER);
        lineWrappingButton.setMaximumSize(new Dimension(32, 32));
        lineWrappingButton.setMinimumSize(new Dimension(32, 32));
        lineWrappingButton.setOpaque(true);
        lineWrappingButton.setPreferredSize(new Dimension(32, 32));
        lineWrappingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        lineWrappingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lineWrappingButtonActionPerformed(evt);
            }
        });
        toolBar.add(lineWrappingButton);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The scroll pane and the toolbar both stretch to the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The toolbar sits on top at its preferred height, and the scroll pane follows directly
        // below with no gap, taking all the remaining height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void zoomInButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomInButtonActionPerformed
        // A negative direction enlarges the font.
        zoom(-1);
    }//GEN-LAST:event_zoomInButtonActionPerformed

    private void zoomOutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomOutButtonActionPerformed
        // A positive direction shrinks the font.
        zoom(1);
    }//GEN-LAST:event_zoomOutButtonActionPerformed

    private void lineWrappingButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_lineWrappingButtonActionPerformed
        // Turns wrapping on or off to follow the toggle's new state; the word-wrap style set in
        // initComponents applies whenever wrapping is on.
        textArea.setLineWrap(lineWrappingButton.isSelected());
    }//GEN-LAST:event_lineWrappingButtonActionPerformed

    @Override
    public String getName() {
        // Title from this package's localized bundle, the same for every notes window.
        return Bundle.CTL_NotesTopComponent();
    }

    @Override
    public String getDisplayName() {
        // The display name is the same localized title.
        return getName();
    }

    @Override
    public NotesDataObject getDataObject() {
        return notesDataObject;
    }

    @Override
    public UndoRedo getUndoRedo() {
        // The same manager that listens on the document, so the platform's undo and redo act on
        // edits made in this window.
        return this.undoRedoManager;
    }
}

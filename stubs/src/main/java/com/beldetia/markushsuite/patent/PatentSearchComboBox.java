/*
 * Stand-in for the maker's patent number search box (com.beldetia.markushsuite.patent), which
 * cannot be had: an editable combo box that, shortly after the user stops typing, asks the
 * IFI CLAIMS service (off the event thread) for numbers starting with the typed text and offers
 * them in its popup.
 */
package com.beldetia.markushsuite.patent;

import com.beldetia.markushsuite.patent.ifi.IfiClaimsSearchProvider;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.openide.util.RequestProcessor;

public class PatentSearchComboBox extends JComboBox<String> {

    private static final Logger logger = Logger.getLogger(PatentSearchComboBox.class.getName());
    private static final RequestProcessor RP = new RequestProcessor(PatentSearchComboBox.class.getName(), 1);
    private static final int DELAY_MS = 300;
    private static final int MIN_PREFIX_LENGTH = 2;

    private final IfiClaimsSearchProvider searchProvider;
    private final RequestProcessor.Task searchTask = RP.create(this::search);
    private volatile String query = "";

    public PatentSearchComboBox(IfiClaimsSearchProvider searchProvider) {
        super(new DefaultComboBoxModel<>());
        this.searchProvider = searchProvider;
        setEditable(true);
        textComponent().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }
        });
    }

    /**
     * The text in the editor, as typed.
     */
    public String getText() {
        return textComponent().getText();
    }

    public void setText(String text) {
        textComponent().setText(text);
    }

    private JTextComponent textComponent() {
        return (JTextComponent) getEditor().getEditorComponent();
    }

    /**
     * Restarts the delay before the search; a text already offered (e.g. just picked from the
     * popup) or too short is not searched.
     */
    private void textChanged() {
        String text = getText().trim();
        if (text.length() < MIN_PREFIX_LENGTH || ((DefaultComboBoxModel<String>) getModel()).getIndexOf(text) >= 0) {
            searchTask.cancel();
            return;
        }
        query = text;
        searchTask.schedule(DELAY_MS);
    }

    private void search() {
        String prefix = query;
        List<String> numbers;
        try {
            numbers = searchProvider.search(prefix);
        } catch (IOException e) {
            logger.log(Level.FINE, "Patent number search failed.", e);
            numbers = List.of();
        }
        List<String> found = numbers;
        SwingUtilities.invokeLater(() -> offer(prefix, found));
    }

    /**
     * Shows the numbers found, unless the text has changed since the search began. The new
     * model's selection is the current text, so the editor keeps what the user typed.
     */
    private void offer(String prefix, List<String> numbers) {
        String text = getText();
        if (!prefix.equals(text.trim())) {
            return;
        }
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(numbers.toArray(new String[0]));
        model.setSelectedItem(text);
        setModel(model);
        // Hidden first, so a popup that is showing is sized anew for the new numbers.
        hidePopup();
        if (!numbers.isEmpty() && textComponent().isFocusOwner()) {
            showPopup();
        }
    }
}

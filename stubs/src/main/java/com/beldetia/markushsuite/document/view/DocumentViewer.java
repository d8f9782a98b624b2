/*
 * Stand-in for the maker's document viewer (com.beldetia.markushsuite.document.view), which
 * cannot be had: the annotated HTML document above, the list of its structures below. A structure
 * that a registered structure list holds is ticked; its marking can be removed from the document;
 * in annotation mode the chosen structure's first occurrence is handed to the linking client.
 */
package com.beldetia.markushsuite.document.view;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.search.DuplicateChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DocumentViewer extends JPanel {

    private static final Logger logger = Logger.getLogger(DocumentViewer.class.getName());
    private static final String SMILES_ATTR = "smiles";
    private static final String HIGHLIGHT_STYLE = "background-color: #fff0a0";

    private final DocumentModel documentModel;
    private final File documentFile;
    private final JEditorPane htmlPane = new JEditorPane();
    private final DefaultListModel<Map.Entry<Molecule, List<String>>> structures = new DefaultListModel<>();
    private final JList<Map.Entry<Molecule, List<String>>> structureList = new JList<>(structures);
    private final JSplitPane splitPane;
    private final JLabel annotationLabel = new JLabel("Choose the structure to link, then press Link.");
    private final JButton linkButton = new JButton("Link");
    private final Set<StructureTableModel> registeredModels = new CopyOnWriteArraySet<>();
    private final TableModelListener listRefresher = e -> SwingUtilities.invokeLater(this::repaintStructures);
    private DocumentSaver documentSaver;
    private Runnable loadedListener;
    private ReferenceLinkingSupport linkingClient;
    private volatile boolean loaded;
    private boolean shown;
    private boolean painted;

    public DocumentViewer(DocumentModel documentModel, File documentFile) {
        super(new BorderLayout());
        this.documentModel = documentModel;
        this.documentFile = documentFile;

        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        structureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        structureList.setCellRenderer(new StructureRenderer());
        structureList.addListSelectionListener(e -> showSelectedStructure());

        JButton removeButton = new JButton("Remove Marking");
        removeButton.setToolTipText("Remove the marking of the chosen structure from the document");
        removeButton.addActionListener(e -> removeSelectedMarking());
        linkButton.addActionListener(e -> linkSelectedStructure());
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING));
        toolbar.add(removeButton);
        toolbar.add(annotationLabel);
        toolbar.add(linkButton);
        exitAnnotationMode();

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(toolbar, BorderLayout.NORTH);
        listPanel.add(new JScrollPane(structureList), BorderLayout.CENTER);
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(htmlPane), listPanel) {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // until its first paint the split pane's layout moves the divider on its own
                if (!painted) {
                    painted = true;
                    SwingUtilities.invokeLater(() -> {
                        if (shown && !loaded) {
                            reportLoaded();
                        }
                    });
                }
            }
        };
        splitPane.setResizeWeight(1.0);
        add(splitPane, BorderLayout.CENTER);

        // shown once the caller has set its listeners
        SwingUtilities.invokeLater(this::showDocument);
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs on the event thread each time the document has been shown, the first time once the
     * split pane has been laid out and painted.
     */
    public void setLoadedListener(Runnable loadedListener) {
        this.loadedListener = loadedListener;
    }

    public void setDocumentSaver(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    public String getContextKey() {
        return documentModel.getContextKey();
    }

    /**
     * Structures held by a registered list are ticked.
     */
    public void register(StructureTableModel tableModel) {
        if (registeredModels.add(tableModel)) {
            tableModel.addTableModelListener(listRefresher);
            repaintStructures();
        }
    }

    public void unregister(StructureTableModel tableModel) {
        if (registeredModels.remove(tableModel)) {
            tableModel.removeTableModelListener(listRefresher);
            repaintStructures();
        }
    }

    public void enterAnnotationMode(ReferenceLinkingSupport client) {
        linkingClient = client;
        annotationLabel.setVisible(true);
        linkButton.setVisible(true);
    }

    public void exitAnnotationMode() {
        linkingClient = null;
        annotationLabel.setVisible(false);
        linkButton.setVisible(false);
    }

    private void showDocument() {
        Document display = documentModel.getHtml().clone();
        for (Element element : display.getElementsByAttribute(SMILES_ATTR)) {
            element.attr("style", HIGHLIGHT_STYLE);
        }
        HTMLDocument htmlDocument = (HTMLDocument) htmlPane.getEditorKit().createDefaultDocument();
        // a charset meta tag (web pages get one) would otherwise abort reading the text
        htmlDocument.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            htmlDocument.setBase(documentFile.getParentFile().toURI().toURL());
        } catch (MalformedURLException e) {
            logger.log(Level.FINE, e.getMessage(), e);
        }
        htmlPane.setDocument(htmlDocument);
        htmlPane.setText(display.html());
        htmlPane.setCaretPosition(0);

        structures.clear();
        documentModel.getStructureMap().entrySet().forEach(structures::addElement);
        shown = true;
        if (painted) {
            reportLoaded();
        }
    }

    private void reportLoaded() {
        loaded = true;
        if (loadedListener != null) {
            loadedListener.run();
        }
    }

    /**
     * Selects the first place in the text that names the chosen structure.
     */
    private void showSelectedStructure() {
        Map.Entry<Molecule, List<String>> entry = structureList.getSelectedValue();
        String name = entry == null ? null : entry.getKey().getName();
        int position = StringUtils.isEmpty(name) ? -1 : getPlainText().indexOf(name);
        if (position >= 0) {
            htmlPane.setCaretPosition(position);
            htmlPane.moveCaretPosition(position + name.length());
            htmlPane.getCaret().setSelectionVisible(true);
        }
    }

    private String getPlainText() {
        try {
            return htmlPane.getDocument().getText(0, htmlPane.getDocument().getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * Unmarks every occurrence of the chosen structure and saves the document.
     */
    private void removeSelectedMarking() {
        Map.Entry<Molecule, List<String>> entry = structureList.getSelectedValue();
        if (entry == null || documentSaver == null) {
            return;
        }
        Document edited = documentModel.getHtml().clone();
        List<Element> marked = new ArrayList<>(edited.getElementsByAttribute(SMILES_ATTR));
        for (Element element : marked) {
            try {
                if (DuplicateChecker.areDuplicates(entry.getKey(), MolImporter.importMol(element.attr(SMILES_ATTR)))) {
                    element.unwrap();
                }
            } catch (IOException e) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        }
        edited.outputSettings().prettyPrint(false);
        documentSaver.save(documentFile, edited.html());
        documentModel.setHtml(edited);
        showDocument();
    }

    private void linkSelectedStructure() {
        Map.Entry<Molecule, List<String>> entry = structureList.getSelectedValue();
        if (entry != null && linkingClient != null) {
            linkingClient.referenceSelected(entry.getValue().get(0));
            exitAnnotationMode();
        }
    }

    private void repaintStructures() {
        structureList.repaint();
    }

    private boolean isInRegisteredList(Molecule mol) {
        return registeredModels.stream().anyMatch(model -> model.getMolecules().stream()
                .anyMatch(other -> DuplicateChecker.areDuplicates(other, mol)));
    }

    private final class StructureRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
            Molecule mol = (Molecule) entry.getKey();
            String smiles;
            try {
                smiles = MolExporter.exportToFormat(mol, "smiles");
            } catch (IOException e) {
                smiles = "";
            }
            String text = String.format("<html>%s<b>%s</b> <font color=#808080>%s</font> (%d)</html>",
                    isInRegisteredList(mol) ? "&#10003; " : "",
                    StringEscapeUtils.escapeHtml4(String.valueOf(mol.getName())),
                    StringEscapeUtils.escapeHtml4(smiles), ((List<?>) entry.getValue()).size());
            Component c = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            if (!isSelected) {
                c.setForeground(Color.BLACK);
            }
            return c;
        }
    }
}

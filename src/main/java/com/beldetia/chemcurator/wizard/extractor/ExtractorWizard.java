/*
 * Runs the structure extraction wizard and applies its result. execute builds the two steps,
 * decorates each step's component for the wizard frame and shows the dialog. When the holder is a
 * CuratorMarkushDataObject, it also preselects substructure mode and a scaffold query. The steps
 * hand their settings over through the wizard properties named by the three constants. On finish,
 * instantiate reads them, adds the structure filter to the options, runs a StructureExtractor over
 * the project's document and imports the found molecules into the holder's table model.
 */
package com.beldetia.chemcurator.wizard.extractor;

import beldetia.struc.Molecule;

import com.beldetia.chemcurator.document.model.DocumentDataObject;
import com.beldetia.chemcurator.markush.model.CuratorMarkushDataObject;
import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.ColumnType;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelImporter;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.document.model.StructureExtractor;
import com.beldetia.markushsuite.document.model.StructureExtractorOptions;
import com.beldetia.markushsuite.model.TableModelHolder;
import com.beldetia.markushsuite.monitoring.NetBeansProgressMonitor;
import com.beldetia.markushsuite.wizard.BasicWizardIterator;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.WindowManager;

public final class ExtractorWizard extends BasicWizardIterator {

    /**
     * Property keys shared with the steps: ExtractorWizardPanel1 stores the options and mode under
     * the first two, and instantiate reads all three.
     */
    static final String BASIC_OPTIONS_PROPERTY = "basicOptions";
    static final String FILTER_MODE = "filterMode";
    static final String FILTER_QUERY_PROPERTY = "filterQuery";
    
    private final File document;
    private final TableModelHolder modelHolder;
    
    public static void execute(TableModelHolder modelHolder) {
        CuratorMarkushDataObject markushDataObject = null;
        if (modelHolder instanceof CuratorMarkushDataObject) {
            markushDataObject = (CuratorMarkushDataObject)modelHolder;
        }
        
        final List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        // Plain holders start with no filter and an empty sketch; a Markush object starts in
        // substructure mode with its scaffold as the query.
        if (markushDataObject == null) {
            panels.add(new ExtractorWizardPanel1());
            panels.add(new ExtractorWizardPanel2(null));
        } else {
            final Molecule query = markushDataObject.getFragmentModel().getScaffold().clone();
            // Set sequence values of atoms and bonds are reset to 0 on the query before it reaches
            // the sketch page.
            query.setAtomSetSeqs(0);
            query.setBondSetSeqs(0);
            panels.add(new ExtractorWizardPanel1(ExtractorWizardPanel1.StructureFilterMode.SUBSTRUCTURE));
            panels.add(new ExtractorWizardPanel2(query));
        }

        
        // Step labels come from each component's getName, e.g. "Extraction Options" for the first
        // page. The same array goes to every step, and each step gets its own index so the frame
        // can highlight the current one.
        final String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            final Component c = panels.get(i).getComponent();
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                final JComponent jc = (JComponent)c;

                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);

                jc.putClientProperty("WizardPanel_contentData", steps);

                jc.putClientProperty("WizardPanel_autoWizardStyle", true);
                jc.putClientProperty("WizardPanel_contentDisplayed", true);
                jc.putClientProperty("WizardPanel_contentNumbered", true);
            }
        }
        
        // The holder must also be a DataObject that belongs to a CuratorProject, or this cast and
        // lookup fail. The document file found here is the one instantiate extracts from.
        final File document = CuratorProject.findProject((DataObject)modelHolder).getDocumentFile();
        
        final WizardDescriptor wiz = new WizardDescriptor(new ExtractorWizard(panels, modelHolder, document));
        wiz.setTitleFormat(new MessageFormat("{0}")); // NOI18N
        wiz.setTitle("Extract Structures from Document"); // NOI18N
        wiz.putProperty("WizardPanel_helpDisplayed", false);
        // instantiate runs when the user finishes this dialog.
        DialogDisplayer.getDefault().notify(wiz);
    }
    
    public ExtractorWizard(final List<WizardDescriptor.Panel<WizardDescriptor>> panels, final TableModelHolder modelHolder, final File document) {
        super(panels);
        this.document = document;
        this.modelHolder = modelHolder;
    }

    @Override
    public Set<?> instantiate() throws IOException {
        final WizardDescriptor wd = getWizardDesicriptor();
        final StructureExtractorOptions options = (StructureExtractorOptions) wd.getProperty(BASIC_OPTIONS_PROPERTY);
        final ExtractorWizardPanel1.StructureFilterMode mode = (ExtractorWizardPanel1.StructureFilterMode) wd.getProperty(FILTER_MODE);
        // The query can be null when the user finished on the first step, but it is used only in
        // the two filter modes.
        final Molecule filterMol = (Molecule) wd.getProperty(FILTER_QUERY_PROPERTY);
        
        
        // Mode NONE leaves the options without a structure filter.
        if (mode == ExtractorWizardPanel1.StructureFilterMode.SUBSTRUCTURE) {
            options.setSubstructureFiltering(filterMol);
        } else if (mode == ExtractorWizardPanel1.StructureFilterMode.SIMILARITY) {
            options.setSimilarityFiltering(filterMol);
        }
        
                
        // The document file must exist for FileUtil.toFileObject to return a FileObject; the data
        // object found is expected to be a DocumentDataObject.
        final DataObject dataObject = DataObject.find(FileUtil.toFileObject(document));
        final DocumentModel docModel = ((DocumentDataObject)dataObject).getDocumentModel();
        final StructureTableModel tableModel = modelHolder.getTableModel();
        
        // Similarity mode adds a decimal "Similarity score" column at index 2, only if an equal
        // column is not already present, so a second run does not add it twice.
        if (mode == ExtractorWizardPanel1.StructureFilterMode.SIMILARITY) {
            final ColumnDescriptor col = new ColumnDescriptor("Similarity score", ColumnType.DECIMAL);
            if (!tableModel.getColumns().contains(col)) {
                tableModel.addColumn(col, 2);
            }
        }
        
        final StructureExtractor extractor = new StructureExtractor(docModel, options);
        extractor.setProgressMonitor(new NetBeansProgressMonitor());
        // Runs the extraction on the calling thread and reports progress through a NetBeans
        // progress monitor.
        extractor.run();

        // Imports every extracted molecule except unsupported and duplicate structures, using the
        // main window as parent for any dialog.
        StructureTableModelImporter.create()
                .setFilterUnsupportedStructures(true)
                .setFilterDuplicateStructures(true)
                .setDialogParent(WindowManager.getDefault()::getMainWindow)
                .importAll(tableModel, extractor.getMolecules(), false);
        
        // Opens the structure list editor later, on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            StructureListUtils.openEditor(modelHolder);
        });
        
        // No created objects are handed back to the wizard.
        return Collections.emptySet();
    }
    
    @Override
    public boolean hasNext() {
        // On the first step, Next is offered only when a structure filter is chosen, so mode NONE
        // ends the wizard there; ExtractorWizardPanel1.isFinishPanel is the counterpart.
        if (current() instanceof ExtractorWizardPanel1) {
            return ((ExtractorWizardPanel1)current()).isStructureFilterEnabled() && super.hasNext();
        } else {
            return super.hasNext();
        }
    }    
    
}

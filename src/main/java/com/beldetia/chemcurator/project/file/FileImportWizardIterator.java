/*
 * Builds a new project from the values that FileImportWizardPanel stored. createPanels supplies
 * that one panel, createSteps names its only step, and instantiate reads the wizard properties the
 * panel wrote in storeSettings. Those properties are the document path, the page range, the
 * project folder and the location. instantiate then passes them to FileProjectBuilder. The keys
 * are shared with the panel, so both sides must use the same names, and instantiate relies on
 * storeSettings having run first.
 */
package com.beldetia.chemcurator.project.file;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Range;
import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;

/**
 * Creates a project from a local document with the values stored by the single wizard panel.
 */
@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#FileImport_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 100)
public class FileImportWizardIterator extends AbstractProjectWizardIterator {

    /**
     * Property keys for the document path and the page range; the range is null for the whole
     * document.
     */
    static final String FILE = "file";
    static final String PAGE_RANGE = "pageRange";

    @Override
    @SuppressWarnings("unchecked")
    public Set instantiate() throws IOException {
        WizardDescriptor wiz = getWizardDescriptor();
        String file = (String) wiz.getProperty(FILE);
        Range<Integer> pageRange = (Range<Integer>) wiz.getProperty(PAGE_RANGE);
        // These two keys are plain strings written by FileImportWizardPanel.storeSettings, so a
        // change to one side must be made on the other.
        String projectFolder = (String) wiz.getProperty("projectFolder");
        String projectLocation = (String) wiz.getProperty("projectLocation");
        // The chosen location becomes the next default before the build starts.
        CuratorPreferences.setDefaultSaveLocation(projectLocation);
        FileProjectBuilder.build(file, projectFolder, pageRange);
        // An empty set: the builder opens the project when it is done.
        return new LinkedHashSet<>();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        // A raw array is used because Java cannot create an array of the generic type
        // Panel<WizardDescriptor>.
        return Arrays.asList(new WizardDescriptor.Panel[]{
            new FileImportWizardPanel()
        });
    }

    @Override
    protected String[] createSteps() {
        // The single step takes the template's display name, which getComponent also gives the
        // panel.
        return new String[]{Bundle.FileImport_displayName()};
    }
}

/*
 * Registers the IFI CLAIMS project template and drives its one-page wizard. When the wizard
 * finishes, instantiate reads the patent number, project folder and location from the wizard
 * settings and saves the location as the new default. It then hands the number and folder to
 * IfiClaimsProjectBuilder. It returns an empty set, so the wizard gets no created objects back.
 */
package com.beldetia.chemcurator.project.ificlaims;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;

@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#IfiClaims_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 300)
public class IfiClaimsWizardIterator extends AbstractProjectWizardIterator {

    /**
     * Key under which the patent number is read from the wizard settings.
     */
    static final String PATENT_NUMBER = "patentNumber";

    @Override
    public Set instantiate() throws IOException {
        WizardDescriptor wiz = getWizardDescriptor();

        // The three values are cast to String without checks, so they must have been stored as
        // strings under these keys.
        String patentNumber = (String) wiz.getProperty(PATENT_NUMBER);
        String projectFolder = (String) wiz.getProperty("projectFolder");
        String projectLocation = (String) wiz.getProperty("projectLocation");

        // save the project location
        CuratorPreferences.setDefaultSaveLocation(projectLocation);
        // build the project
        IfiClaimsProjectBuilder.build(patentNumber, projectFolder);

        // The set is empty, so the wizard is given nothing to open or select.
        return new LinkedHashSet<>();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        return Arrays.asList(new IfiClaimsWizardPanel());
    }

    @Override
    protected String[] createSteps() {
        // A single step, named after the template's display name.
        return new String[]{
            Bundle.IfiClaims_displayName()
        };
    }
}

/*
 * Wizard entry for creating a project from a Google Patents publication, registered under the
 * ChemCurator project templates. instantiate reads the number, folder, location and language
 * stored as wizard properties, saves the location as the new default, and hands the rest to
 * GooglePatentProjectBuilder.build. The wizard has one panel and one step, titled with the bundle
 * display name.
 */
package com.beldetia.chemcurator.project.google;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;

@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#GooglePatent_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 200)
public class GooglePatentWizardIterator extends AbstractProjectWizardIterator {

    /**
     * Wizard property keys for the patent number and language; the folder and location keys are
     * written as literals in instantiate.
     */
    static final String PATENT_NUMBER = "patentNumber";
    static final String PATENT_LANG = "lang";

    public Set instantiate() throws IOException {

        final WizardDescriptor wiz = getWizardDescriptor();
        final String patentNumber = (String)wiz.getProperty(PATENT_NUMBER);
        final String projectFolder = (String)wiz.getProperty("projectFolder");
        final String projectLocation = (String)wiz.getProperty("projectLocation");
        final String lang = (String)wiz.getProperty(PATENT_LANG);
        CuratorPreferences.setDefaultSaveLocation(projectLocation);
        GooglePatentProjectBuilder.build(patentNumber, projectFolder, lang);

        // Returns an empty set, so the wizard opens nothing itself.
        return new LinkedHashSet<>();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        return Arrays.asList(
                new WizardDescriptor.Panel[]{new GooglePatentWizardPanel()});
    }

    @Override
    protected String[] createSteps() {
        return new String[]{Bundle.GooglePatent_displayName()};
    }
}

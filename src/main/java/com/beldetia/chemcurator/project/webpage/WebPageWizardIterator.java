/*
 * Registers the web page project template. When the wizard finishes, it reads the URL, folder and
 * location from the wizard descriptor, saves the location as the default and starts building the
 * project.
 */
package com.beldetia.chemcurator.project.webpage;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;

/**
 * position orders this template among the others in the same template folder.
 */
@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#WebPage_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 400)
public class WebPageWizardIterator extends AbstractProjectWizardIterator {

    /**
     * Key under which the URL is read from the wizard descriptor.
     */
    static final String URL = "url";

    @Override
    public Set instantiate() throws IOException {
        WizardDescriptor wiz = getWizardDescriptor();
        String url = (String) wiz.getProperty(URL);
        String projectFolder = (String) wiz.getProperty("projectFolder");
        String projectLocation = (String) wiz.getProperty("projectLocation");
        // Saving the location first means the next wizard's location field starts from it.
        CuratorPreferences.setDefaultSaveLocation(projectLocation);
        WebPageProjectBuilder.build(url, projectFolder);
        // An empty set reports no created files to the wizard; the builder itself creates the
        // project.
        return new LinkedHashSet<>();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        // The wizard has a single panel, placed in a raw array and viewed as a list.
        return Arrays.asList(new WizardDescriptor.Panel[]{
            new WebPageWizardPanel()
        });
    }

    @Override
    protected String[] createSteps() {
        return new String[]{Bundle.WebPage_displayName()};
    }
}

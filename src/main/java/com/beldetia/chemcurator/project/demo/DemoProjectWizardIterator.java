/*
 * Registers the demo as a new-project template under Project/ChemCurator and runs it as a one-step
 * wizard through the base iterator. On finish it reads the location that the wizard panel stored
 * and passes it to the demo service.
 */
package com.beldetia.chemcurator.project.demo;

import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;

@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#DemoProject_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 600)
public class DemoProjectWizardIterator extends AbstractProjectWizardIterator {

    public DemoProjectWizardIterator() {
    }

    @Override
    public Set instantiate() throws IOException {
        String projectLocation = (String)getWizardDescriptor().getProperty("projectLocation");
        DemoProjectService.createDemoProject(projectLocation);
        return new LinkedHashSet<>();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        return Arrays.<WizardDescriptor.Panel<WizardDescriptor>>asList(new DemoProjectWizardPanel());
    }

    @Override
    protected String[] createSteps() {
        return new String[]{
                Bundle.DemoProject_displayName()
        };
    }

}

/*
 * Registers a project template that downloads a shared project from the server into a chosen
 * folder. instantiate reads the selected id, location and folder from the wizard descriptor and
 * checks that the folder lies strictly inside the location. It then saves the location as the
 * default and hands the download to the sharing service.
 */
package com.beldetia.chemcurator.project.sharing;

import com.beldetia.chemcurator.CuratorPreferences;
import com.beldetia.chemcurator.project.AbstractProjectWizardIterator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.netbeans.api.templates.TemplateRegistration;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;

@TemplateRegistration(folder = "Project/ChemCurator", displayName = "#ProjectSharing_displayName", iconBase = "com/beldetia/chemcurator/icons/project.png", position = 500)
public class ProjectSharingWizardIterator extends AbstractProjectWizardIterator {

    /**
     * Wizard property key under which the selected server project id is read.
     */
    static final String PROJECT_ID = "projectId";

    public Set<?> instantiate() throws IOException {
        WizardDescriptor wiz = getWizardDescriptor();
        String projectId = (String)wiz.getProperty(PROJECT_ID);
        String projectLocation = (String)wiz.getProperty("projectLocation");
        String projectFolder = (String)wiz.getProperty("projectFolder");
        
        // Canonical paths resolve .. and links before the comparison, and Path.startsWith matches
        // whole name elements. With location /data, the folder /data/../etc becomes /etc and is
        // rejected, as are /data2 and /data itself.
        File baseDir = new File(projectLocation + File.separator).getCanonicalFile();
        File projectDir = new File(projectFolder).getCanonicalFile();
        if (projectDir.equals(baseDir) || !projectDir.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Project folder is outside of the project location: " + projectFolder);
        }

        CuratorPreferences.setDefaultSaveLocation(projectLocation);
        ProjectSharingService sharingService = Lookup.getDefault().lookup(ProjectSharingService.class);
        // Long.valueOf throws NumberFormatException if no numeric id was stored; the download runs
        // asynchronously, so no project objects are returned here.
        sharingService.downloadProject(Long.valueOf(projectId), projectDir);
        
        return Collections.emptySet();
    }

    @Override
    protected List<WizardDescriptor.Panel<WizardDescriptor>> createPanels() {
        return Arrays.asList(new WizardDescriptor.Panel[]{new ProjectSharingWizardPanel()});
    }

    @Override
    protected String[] createSteps() {
        return new String[]{Bundle.ProjectSharing_displayName()};
    }
}

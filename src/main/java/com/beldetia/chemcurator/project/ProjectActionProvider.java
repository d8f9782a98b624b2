/*
 * Offers rename and delete as project actions to the platform. isActionEnabled allows rename only
 * for local projects and always allows delete, and invokeAction passes the command to the project.
 */
package com.beldetia.chemcurator.project;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;

public class ProjectActionProvider implements ActionProvider {

    private static final Logger logger = Logger.getLogger(ProjectActionProvider.class.getName());

    CuratorProject project;

    public ProjectActionProvider(CuratorProject project) {
        this.project = project;
    }

    @Override
    public String[] getSupportedActions() {
        return new String[]{"rename", "delete"};
    }

    @Override
    public void invokeAction(String command, Lookup context) throws IllegalArgumentException {
        // invokeAction matches command names ignoring case, while isActionEnabled compares exact
        // strings.
        if (command.equalsIgnoreCase("rename")) {
            try {
                project.rename();
            } catch (IOException ex) {
                // A rename failure is only logged.
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        if (command.equalsIgnoreCase("delete")) {
            project.delete();
        }
    }

    @Override
    public boolean isActionEnabled(String command, Lookup lookup) throws IllegalArgumentException {
        switch (command) {
            case "rename":
                // Shared projects, clean or dirty, cannot be renamed.
                return project.getProjectStatus() == ProjectStatus.LOCAL;
            case "delete":
                return true;
            default:
                // Unknown commands are reported as disabled rather than rejected.
                return false;
        }
    }
}

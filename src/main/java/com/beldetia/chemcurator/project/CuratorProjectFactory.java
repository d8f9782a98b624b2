/*
 * Registered as a ProjectFactory service, this class recognises any folder that contains
 * project.xml and builds a CuratorProject for it. openProject builds a project directly and adds
 * it to the open projects. Saving is handled by CuratorProject.persist, so saveProject does
 * nothing.
 */
package com.beldetia.chemcurator.project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ProjectFactory.class)
public class CuratorProjectFactory implements ProjectFactory {

    private static final Logger logger = Logger.getLogger(CuratorProjectFactory.class.getName());

    public CuratorProjectFactory() {
    }

    @Override
    public boolean isProject(FileObject projectDir) {
        // Only checks that the file exists; an unreadable project.xml still counts as a project,
        // and loadProject then throws.
        return projectDir.getFileObject(CuratorProject.PROJECT_FILE) != null;
    }

    @Override
    public CuratorProject loadProject(FileObject projectDir, ProjectState state) throws IOException {
        try {
            // A missing project.xml is logged and turned into a null result; a JAXB error becomes
            // an IOException.
            return new CuratorProject(projectDir);
        } catch (FileNotFoundException ex) {
            logger.log(Level.FINE, ex.getMessage(), ex);
        } catch (JAXBException ex) {
            // A project.xml that cannot be read is reported, not taken for a folder without one.
            throw new IOException(ex);
        }
        return null;
    }

    @Override
    public void saveProject(Project prjct) throws IOException, ClassCastException {

    }

    public static CuratorProject openProject(File projectDir) throws IOException {
        return openProject(FileUtil.toFileObject(projectDir));
    }

    /**
     * Builds a new instance directly, not through ProjectManager; a missing project.xml propagates
     * as FileNotFoundException, which is an IOException.
     */
    private static CuratorProject openProject(FileObject projectDir) throws IOException {
        try {
            CuratorProject project = new CuratorProject(projectDir);
            OpenProjects.getDefault().open(new Project[]{project}, false);
            return project;
        } catch (JAXBException ex) {
            throw new IOException(ex);
        }
    }

}

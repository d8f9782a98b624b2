package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.project.xml.MarkushStructure;
import com.beldetia.chemcurator.project.xml.ProjectDescriptor;
import com.beldetia.chemcurator.project.xml.StructureList;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;

import java.util.List;

import org.openide.filesystems.FileObject;

/**
 * Every public method is synchronized on the class, so registry updates and their persist calls
 * never interleave within one JVM.
 */
public class CuratorMarkushRegistry {

    /**
     * Registers the Markush structure in the
     * {@linkplain CuratorProject curator project}.
     * <p/>
     * @param markushFile the file of the Markush structure to register
     */
    public static synchronized void registerMarkush(FileObject markushFile) {
        CuratorProject project = CuratorProject.findProject(markushFile);
        // Idempotent: an entry already present is left alone and nothing is persisted.
        if (!isRegistered(project, markushFile)) {
            createMarkushStructure(project, markushFile);
            project.persist();
        }
    }

    /**
     * @param project the project to check
     * @param markushFile the Markush structure to check
     * @return true if the specified Markush structure in the specified project
     * is registered, false otherwise
     */
    private static boolean isRegistered(CuratorProject project, FileObject markushFile) {
        return getMarkushStructure(project, markushFile) != null;
    }

    /**
     * Returns the descriptor of the specified Markush structure.
     * <p/>
     * @param project the project containing the Markush structure
     * @param markushFileObject the Markush structure
     * @return the Markush structure descriptor or null if the given Markush
     * structure was not found
     */
    private static MarkushStructure getMarkushStructure(CuratorProject project, FileObject markushFileObject) {
        ProjectDescriptor descriptor = project.getDescriptor();
        String fileName = markushFileObject.getNameExt();
        List<MarkushStructure> markushStructures = descriptor.getMarkushStructures();
        for (MarkushStructure markushStructure : markushStructures) {
            // Matching is by file name with extension, and the first match wins.
            if (fileName.equals(markushStructure.getFileName())) {
                return markushStructure;
            }
        }
        return null;
    }

    /**
     * Creates the Markush descriptor for the specified Markush file.
     * <p/>
     * @param project the project to add the descriptor to
     * @param markushFile the file of the Markush structure
     */
    private static void createMarkushStructure(CuratorProject project, FileObject markushFile) {
        ProjectDescriptor descriptor = project.getDescriptor();
        StructureList structureList = CuratorRegistryUtils.createStructureListDescriptor(project);
        // The examples file name is built from the Markush file's name without extension.
        structureList.setFileName(project.getExamplesFile(markushFile.getName()).getName());

        MarkushStructure markushStructure = new MarkushStructure();
        markushStructure.setFileName(markushFile.getNameExt());
        markushStructure.setExamples(structureList);
        descriptor.getMarkushStructures().add(markushStructure);
    }

    /**
     * Unregister a given Markush structure file from its {@link CuratorProject}.
     *
     * @param markushFileObject {@link FileObject} reference of
     * {@literal mrv} or {@literal cml} file representing the Markush structure.
     */
    public static synchronized void unregisterMarkush(FileObject markushFileObject) {
        CuratorProject project = CuratorProject.findProject(markushFileObject);

        // Null when the file is not registered. remove(null) then changes nothing unless the list
        // holds a null, and the project is still persisted.
        MarkushStructure entry = getMarkushStructure(project, markushFileObject);

        ProjectDescriptor descriptor = project.getDescriptor();
        descriptor.getMarkushStructures().remove(entry);
        project.persist();
    }

    /**
     * This method returns the list of {@link ColumnDescriptor column
     * descriptors} for the specified Markush structure file. The column
     * descriptors represents the structure of the examples file.
     *
     * @param markushFileObject {@link FileObject} reference of
     * {@literal mrv} or {@literal cml} file representing the Markush structure.
     * @return the {@link ColumnDescriptor column descriptors} of the examples
     * file
     */
    public static synchronized List<ColumnDescriptor> getExemplifiedStructureColumns(FileObject markushFileObject) {
        CuratorProject project = CuratorProject.findProject(markushFileObject);
        MarkushStructure ms = getMarkushStructure(project, markushFileObject);
        // The file must be registered; otherwise ms is null and this throws NullPointerException.
        return CuratorRegistryUtils.getColumns(ms.getExamples());
    }

    /**
     * This method renames a {@link MarkushStructure} using specific name.
     *
     * @param markushFileObject {@link FileObject} reference of
     * {@literal mrv} or {@literal cml} file representing the Markush structure.
     * @param name the new name of the Markush structure.
     */
    public static synchronized void renameMarkush(FileObject markushFileObject, String name) {
        CuratorProject project = CuratorProject.findProject(markushFileObject);
        MarkushStructure entry = getMarkushStructure(project, markushFileObject);

        // The examples file is renamed with the same name so both entries stay paired. The file
        // must be registered, or entry is null.
        entry.setFileName(project.getMarkushFile(name).getName());
        entry.getExamples().setFileName(project.getExamplesFile(name).getName());
        project.persist();
    }

    /**
     * This method sets a {@link MarkushStructure} structure list columns using
     * list of {@link ColumnDescriptor}.
     *
     * @param markushFileObject {@link FileObject} reference of
     * {@literal mrv} or {@literal cml} file representing the Markush structure.
     * @param columns represents the structure of the examples file.
     */
    public static synchronized void setExemplifiedStructureColumns(FileObject markushFileObject,
            List<ColumnDescriptor> columns) {
        CuratorProject project = CuratorProject.findProject(markushFileObject);
        MarkushStructure ms = getMarkushStructure(project, markushFileObject);
        // The file must be registered; otherwise ms is null here.
        CuratorRegistryUtils.setColumns(project, ms.getExamples(), columns);
        project.persist();
    }
}

/*
 * Keeps the project descriptor's structure-list entries in step with structure-list files, matched
 * by file name with extension. Each public method finds the project that owns the file, finds the
 * matching entry, changes it in memory and, except getColumns, calls persist to write project.xml.
 * The public methods are synchronized on the class, so two registrations cannot both add an entry
 * for the same file.
 */
package com.beldetia.chemcurator.project;

import com.beldetia.chemcurator.project.xml.ProjectDescriptor;
import com.beldetia.chemcurator.project.xml.StructureList;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;

import java.util.List;

import org.openide.filesystems.FileObject;

public class CuratorStructureListRegistry {

    public static synchronized void registerStructureList(FileObject structureListFile) {
        CuratorProject project = CuratorProject.findProject(structureListFile);
        // Registering an already registered file does nothing and skips persist.
        if (!isRegistered(project, structureListFile)) {
            createStructureList(project, structureListFile);
            project.persist();
        }
    }

    private static boolean isRegistered(CuratorProject project, FileObject structureListFile) {
        return getStructureList(project, structureListFile) != null;
    }

    private static StructureList getStructureList(CuratorProject project, FileObject structureListFile) {
        ProjectDescriptor descriptor = project.getDescriptor();
        String fileName = structureListFile.getNameExt();
        List<StructureList> lists = descriptor.getStructureLists();
        for (StructureList structureList : lists) {
            // Matching uses the name with extension, such as hits.sdf, and returns the first
            // match.
            if (structureList.getFileName().equals(fileName)) {
                return structureList;
            }
        }
        return null;
    }

    private static void createStructureList(CuratorProject project, FileObject structureListFile) {
        ProjectDescriptor descriptor = project.getDescriptor();
        StructureList structureList = CuratorRegistryUtils.createStructureListDescriptor(project);
        structureList.setFileName(structureListFile.getNameExt());
        descriptor.getStructureLists().add(structureList);
    }

    public static synchronized void unregisterStructureList(FileObject structureListFile) {
        CuratorProject project = CuratorProject.findProject(structureListFile);
        StructureList structureList = getStructureList(project, structureListFile);
        // Removes the matching entry, then persists in every case.
        project.getDescriptor().getStructureLists().remove(structureList);
        project.persist();
    }

    public static synchronized List<ColumnDescriptor> getColumns(FileObject structureListFile) {
        CuratorProject project = CuratorProject.findProject(structureListFile);
        StructureList structureList = getStructureList(project, structureListFile);
        return CuratorRegistryUtils.getColumns(structureList);
    }

    public static synchronized void renameStructureList(FileObject structureListFile, String name) {
        CuratorProject project = CuratorProject.findProject(structureListFile);
        StructureList structureList = getStructureList(project, structureListFile);
        // The entry's stored name becomes the new name plus the sdf extension, so hits2 gives
        // hits2.sdf; the file itself is not renamed here.
        structureList.setFileName(project.getStructureListFile(name).getName());
        project.persist();
    }

    public static synchronized void setColumns(FileObject structureListFile, List<ColumnDescriptor> columns) {
        CuratorProject project = CuratorProject.findProject(structureListFile);
        StructureList structureList = getStructureList(project, structureListFile);
        CuratorRegistryUtils.setColumns(project, structureList, columns);
        project.persist();
    }
}

package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.TestSupport;
import com.beldetia.chemcurator.document.view.DocumentViewerTopComponent;
import com.beldetia.chemcurator.structurelist.model.StructureListUtils;
import com.beldetia.chemcurator.structurelist.view.StructureListTopComponent;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.io.File;
import java.nio.file.Files;

import static com.beldetia.chemcurator.structurelist.StructureListTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Every editor of one project has that project's tab colour; another project's editors the next.
 */
public class TabColorRegistryTest {

    @Test
    public void editorsOfOneProjectShareAColourAndAnotherProjectGetsTheNext() throws Exception {
        File parent = Files.createTempDirectory("colours").toFile();
        File first = TestSupport.writeProject(parent, "first", "<p>x</p>");
        File second = TestSupport.writeProject(parent, "second", "<p>y</p>");
        for (File dir : new File[]{first, second}) {
            new File(dir, "l.sdf").createNewFile();
            TestSupport.open(dir);
            StructureListUtils.openEditor(find(dir, "l.sdf"));
        }
        DataObject document = find(first, "first.html");
        document.getLookup().lookup(OpenCookie.class).open();

        String firstList = colour(StructureListTopComponent.class, first);
        assertEquals(firstList, colour(DocumentViewerTopComponent.class, first));
        assertNotEquals(firstList, colour(StructureListTopComponent.class, second));
    }

    /**
     * @return the colour of the tab title of the open editor of that kind in the project
     */
    private static String colour(Class<? extends EditorTopComponent> type, File project) throws Exception {
        TestSupport.waitFor(() -> editor(type, project) != null);
        String title = editor(type, project).getHtmlDisplayName();
        assertNotNull(title);
        return title.replaceAll(".*color=(#\\w+).*", "$1");
    }

    private static EditorTopComponent editor(Class<? extends EditorTopComponent> type, File project) {
        return (EditorTopComponent) TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> type.isInstance(tc) && project.getName().equals(
                        ((EditorTopComponent) tc).getDataObject().getPrimaryFile().getParent().getName()))
                .findFirst().orElse(null);
    }
}

/*
 * Tests ProjectDescriptor's rules for project.xml by building a document as a string,
 * unmarshalling it with JAXB and calling validate. One test shows which missing attributes reject
 * the whole descriptor. The other shows which invalid child entries are dropped while the valid
 * ones survive.
 */
package com.beldetia.chemcurator.project.xml;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The project.xml rules, read the way CuratorProject reads them: unmarshal, then validate.
 */
public class ProjectDescriptorTest {

    /**
     * Wraps body in a root element bound to ProjectDescriptor.NAMESPACE, so child elements must
     * use the c: prefix. validate throws JAXBException for a descriptor it rejects; otherwise the
     * descriptor it returns no longer holds the invalid entries.
     */
    private static ProjectDescriptor read(String body, String attributes) throws JAXBException {
        String xml = "<c:projectDescriptor xmlns:c=\"" + ProjectDescriptor.NAMESPACE + "\" " + attributes + ">"
                + body + "</c:projectDescriptor>";
        ProjectDescriptor descriptor = (ProjectDescriptor) JAXBContext.newInstance(ProjectDescriptor.class)
                .createUnmarshaller().unmarshal(new StringReader(xml));
        descriptor.validate();
        return descriptor;
    }

    @Test
    public void descriptorWithoutNameOrDocumentIsRejected() throws JAXBException {
        // A missing projectName and a blank documentFile are both rejected, so a value of only
        // whitespace counts as missing.
        for (String attributes : new String[]{"documentFile=\"p.html\"", "projectName=\"p\" documentFile=\" \""}) {
            try {
                read("", attributes);
                fail("accepted: " + attributes);
            } catch (JAXBException expected) {
            }
        }
    }

    @Test
    public void invalidEntriesAreDroppedAndBrokenSharingIsDiscarded() throws JAXBException {
        String body = "<c:markushStructure file=\"m.mrv\"><c:examples file=\"m.sdf\"/></c:markushStructure>"
                + "<c:markushStructure file=\"n.mrv\"/>"
                + "<c:markushStructure file=\"o.mrv\"><c:examples file=\"\"/></c:markushStructure>"
                + "<c:structureList file=\"a.sdf\"><c:columns>"
                + "<c:column name=\"Name\" type=\"NAME\"/><c:column name=\"\" type=\"NAME\"/><c:column name=\"X\"/>"
                + "</c:columns></c:structureList>"
                + "<c:structureList/>"
                + "<c:projectSharing id=\"4\" revision=\"2\" dirty=\"true\"/>";
        // Of the three Markush entries only m.mrv survives: n.mrv has no examples and o.mrv has an
        // empty examples file. Of the two lists only a.sdf survives, and its columns lose the one
        // with an empty name and the one without a type, leaving Name. The sharing element is
        // discarded as a whole rather than kept in part.
        ProjectDescriptor descriptor = read(body, "projectName=\"p\" documentFile=\"p.html\"");

        assertEquals(1, descriptor.getMarkushStructures().size());
        assertEquals("m.sdf", descriptor.getMarkushStructures().get(0).getExamples().getFileName());
        assertEquals(1, descriptor.getStructureLists().size());
        assertEquals(1, descriptor.getStructureLists().get(0).getColumns().size());
        assertEquals("Name", descriptor.getStructureLists().get(0).getColumns().get(0).getName());
        assertNull(descriptor.getProjectSharing());
        assertEquals("p.html", descriptor.getDocumentFileName());
    }
}

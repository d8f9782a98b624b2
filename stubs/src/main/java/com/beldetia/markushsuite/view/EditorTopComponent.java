/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.view), which cannot be had:
 * the editor window of a data object. Its lookup holds the data object and its file; its tab
 * title can be coloured.
 */
package com.beldetia.markushsuite.view;

import java.awt.Color;

import org.apache.commons.lang3.StringEscapeUtils;
import org.openide.loaders.DataObject;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

public abstract class EditorTopComponent extends TopComponent {

    private final InstanceContent content = new InstanceContent();
    private final DataObject dataObject;
    private Color color;

    protected EditorTopComponent(DataObject dataObject) {
        this.dataObject = dataObject;
        content.add(dataObject);
        content.add(dataObject.getPrimaryFile());
        associateLookup(new AbstractLookup(content));
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    protected void addContent(Object instance) {
        content.add(instance);
    }

    /**
     * Removes every instance of the type from the lookup.
     */
    protected void removeContent(Class<?> type) {
        getLookup().lookupAll(type).forEach(content::remove);
    }

    /**
     * Shows the tab title in the colour.
     */
    public void setColor(Color color) {
        this.color = color;
        updateHtmlDisplayName();
    }

    @Override
    public void setDisplayName(String displayName) {
        super.setDisplayName(displayName);
        updateHtmlDisplayName();
    }

    private void updateHtmlDisplayName() {
        if (color != null && getDisplayName() != null) {
            setHtmlDisplayName(String.format("<html><font color=#%06x>%s</font></html>",
                    color.getRGB() & 0xffffff, StringEscapeUtils.escapeHtml4(getDisplayName())));
        }
    }

    /**
     * Activates an open editor of the type that shows the data object.
     *
     * @return whether there was one
     */
    public static boolean activateRelatedEditor(DataObject dataObject, Class<? extends TopComponent> type) {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (isRelated(tc, dataObject, type)) {
                tc.requestActive();
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the open editors of the type that show the data object.
     */
    public static void closeRelatedEditors(DataObject dataObject, Class<? extends TopComponent> type) {
        TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> isRelated(tc, dataObject, type))
                .forEach(TopComponent::close);
    }

    private static boolean isRelated(TopComponent tc, DataObject dataObject, Class<? extends TopComponent> type) {
        return type.isInstance(tc) && tc instanceof EditorTopComponent
                && ((EditorTopComponent) tc).getDataObject() == dataObject;
    }
}

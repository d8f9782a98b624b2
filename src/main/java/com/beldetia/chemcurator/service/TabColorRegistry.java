/*
 * Keeps one tab color per project context key and applies it to editor windows, so all editors of
 * one project share a color.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.chemcurator.project.CuratorProject;
import com.beldetia.markushsuite.service.AbstractTabColorRegistry;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class TabColorRegistry extends AbstractTabColorRegistry {

    private static final TabColorRegistry INSTANCE = new TabColorRegistry();

    public static TabColorRegistry getInstance() {
        return INSTANCE;
    }

    private final Map<String, Color> registry = new HashMap<>();

    private TabColorRegistry() {
    }

    /**
     * The first editor of a context key draws a new color from nextColor and stores it; later
     * editors of that key reuse it, so nextColor runs once per key.
     */
    public void register(EditorTopComponent tc) {
        String contextKey = CuratorProject.getContextKey(tc.getDataObject());
        Color color;
        if (!registry.containsKey(contextKey)) {
            color = nextColor();
            registry.put(contextKey, color);
        } else {
            color = registry.get(contextKey);
        }
        tc.setColor(color);
    }

}

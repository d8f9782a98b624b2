/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model.events),
 * which cannot be had: an event of a fragment model.
 */
package com.beldetia.markush.editor.model.events;

import com.beldetia.markush.editor.model.GuiFragmentModel;

import java.util.EventObject;

public class FragmentModelEvent extends EventObject {

    public FragmentModelEvent(GuiFragmentModel source) {
        super(source);
    }
}

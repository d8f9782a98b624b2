/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model.events),
 * which cannot be had: the Markush structure of a fragment model has changed.
 */
package com.beldetia.markush.editor.model.events;

import com.beldetia.markush.editor.model.GuiFragmentModel;

public class FragmentModelChangeEvent extends FragmentModelEvent {

    public FragmentModelChangeEvent(GuiFragmentModel source) {
        super(source);
    }
}

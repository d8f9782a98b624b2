/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model), which
 * cannot be had: listens to a fragment model.
 */
package com.beldetia.markush.editor.model;

import com.beldetia.markush.editor.model.events.FragmentModelEvent;

public interface FragmentModelListener {

    void modelChanged(FragmentModelEvent event);
}

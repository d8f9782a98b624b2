/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.model), which cannot be
 * had: the base data object of Markush structure files.
 */
package com.beldetia.markushsuite.model;

import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.MarkushEditorModel;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

public abstract class MarkushDataObject extends MultiDataObject {

    protected MarkushDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
    }

    /**
     * The cookie set is the lookup, so cookies added by subclasses are found through it.
     */
    @Override
    protected int associateLookup() {
        return 1;
    }

    public abstract MarkushEditorModel getModel();

    public abstract void load();

    public GuiFragmentModel getFragmentModel() {
        return getModel().getFragmentModel();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getHtmlDisplayName() {
        return getDisplayName();
    }
}

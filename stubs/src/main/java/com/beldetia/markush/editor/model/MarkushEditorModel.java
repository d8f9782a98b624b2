/*
 * Stand-in for the maker's Markush editor library (com.beldetia.markush.editor.model), which
 * cannot be had: a Markush structure with its example lists. Examples are valid when the Markush
 * structure's scaffold is a substructure of them.
 */
package com.beldetia.markush.editor.model;

import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelOptions;
import com.beldetia.markush.util.MoleculeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MarkushEditorModel {

    private final GuiFragmentModel fragmentModel;
    private final StructureTableModelOptions exampleOptions;
    private final List<ExampleList> exampleLists = new ArrayList<>();

    public MarkushEditorModel(GuiFragmentModel fragmentModel, StructureTableModelOptions exampleOptions) {
        this.fragmentModel = fragmentModel;
        this.exampleOptions = exampleOptions;
        fragmentModel.addListener(event -> exampleLists.forEach(list -> list.getTableModel().updateValidation()));
    }

    public GuiFragmentModel getFragmentModel() {
        return fragmentModel;
    }

    /**
     * Adds an empty example list, which becomes the current one.
     */
    public ExampleList addExampleList(String name) {
        StructureTableModel tableModel = new StructureTableModel(exampleOptions);
        tableModel.setValidator(mol -> MoleculeUtils.isSubstructure(fragmentModel.getScaffold(), mol));
        ExampleList exampleList = new ExampleList(name, tableModel);
        exampleLists.add(exampleList);
        return exampleList;
    }

    /**
     * @return the list added last, if any
     */
    public Optional<ExampleList> getCurrentExampleList() {
        return exampleLists.isEmpty() ? Optional.empty() : Optional.of(exampleLists.get(exampleLists.size() - 1));
    }
}

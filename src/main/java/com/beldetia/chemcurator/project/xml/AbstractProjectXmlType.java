/*
 * Base for the project XML binding classes: each subclass checks its own fields in validate, and
 * this class turns that check into a filter, so invalid children are dropped rather than failing
 * the whole document.
 */
package com.beldetia.chemcurator.project.xml;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

abstract class AbstractProjectXmlType {

    public abstract void validate() throws JAXBException;

    // Keeps only the elements that pass validation.
    final <T extends AbstractProjectXmlType> List<T> filterValid(List<T> list) {
        // Returns a new list; the argument is not changed, so callers assign the result back.
        return list.stream()
                .filter(AbstractProjectXmlType::tryToValidate)
                .collect(Collectors.toList());
    }

    final boolean tryToValidate() {
        try {
            validate();
            return true;
        } catch (JAXBException e) {
            return false;
        }
    }
}

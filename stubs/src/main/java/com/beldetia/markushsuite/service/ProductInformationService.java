/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite.service), which cannot be
 * had: what the product tells the shared services about itself, found in the default Lookup.
 */
package com.beldetia.markushsuite.service;

import com.beldetia.markushsuite.Product;

import javax.swing.ImageIcon;

public interface ProductInformationService {

    Product getProduct();

    String getHelpUrl();

    ImageIcon getAboutImage();
}

/*
 * Registered in the NetBeans global lookup as the ProductInformationService, so shared suite code
 * can ask which product is running, where its online user guide is, and which image to show as the
 * about picture.
 */
package com.beldetia.chemcurator.service;

import com.beldetia.markushsuite.Product;
import com.beldetia.markushsuite.service.ProductInformationService;

import javax.swing.ImageIcon;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ProductInformationService.class)
public class CuratorProductInformation implements ProductInformationService{

    @Override
    public Product getProduct() {
        return Product.CHEMCURATOR;
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.vendor.example/display/docs/chemcurator-user-guide.md";
    }

    @Override
    public ImageIcon getAboutImage() {
        // Loads the picture from the classpath and builds a new icon on each call.
        return new ImageIcon(getClass().getResource("/com/beldetia/chemcurator/images/chemcurator_about.png"));
    }

}

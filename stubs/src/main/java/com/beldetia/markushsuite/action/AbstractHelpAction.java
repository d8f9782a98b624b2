/*
 * Stand-in for the maker's suite framework (com.beldetia.markushsuite), which cannot be had:
 * the Help action opens the product's help URL through the platform's URL displayer.
 */
package com.beldetia.markushsuite.action;

import com.beldetia.markushsuite.service.ProductInformationService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Lookup;

public abstract class AbstractHelpAction implements ActionListener {

    private static final Logger logger = Logger.getLogger(AbstractHelpAction.class.getName());

    @Override
    public void actionPerformed(ActionEvent e) {
        ProductInformationService info = Lookup.getDefault().lookup(ProductInformationService.class);
        try {
            HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(info.getHelpUrl()));
        } catch (MalformedURLException ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
        }
    }
}

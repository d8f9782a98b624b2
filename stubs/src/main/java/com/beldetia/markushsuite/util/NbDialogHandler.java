/*
 * Stand-in for the maker's suite utilities (com.beldetia.markushsuite.util), which cannot be had:
 * message and confirmation dialogs shown through the platform's DialogDisplayer.
 */
package com.beldetia.markushsuite.util;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public final class NbDialogHandler {

    private NbDialogHandler() {
    }

    /**
     * @return the JOptionPane value of the chosen option, or CLOSED_OPTION
     */
    public static int showConfirmDialog(Object message, String title, int optionType, int messageType) {
        Object result = DialogDisplayer.getDefault().notify(
                new NotifyDescriptor.Confirmation(message, title, optionType, messageType));
        return result instanceof Integer ? (Integer) result : JOptionPane.CLOSED_OPTION;
    }

    public static void showErrorMessageDialog(String message, String title) {
        showMessageDialog(message, title, NotifyDescriptor.ERROR_MESSAGE);
    }

    /**
     * The parent is not used: the platform places its dialogs over the main window.
     */
    public static void showErrorMessageDialog(Component parent, String message, String title) {
        showErrorMessageDialog(message, title);
    }

    public static void showWarningMessageDialog(String message, String title) {
        showMessageDialog(message, title, NotifyDescriptor.WARNING_MESSAGE);
    }

    public static void showInfoMessageDialog(String message, String title) {
        showMessageDialog(message, title, NotifyDescriptor.INFORMATION_MESSAGE);
    }

    private static void showMessageDialog(String message, String title, int messageType) {
        NotifyDescriptor descriptor = new NotifyDescriptor.Message(message, messageType);
        descriptor.setTitle(title);
        DialogDisplayer.getDefault().notify(descriptor);
    }
}

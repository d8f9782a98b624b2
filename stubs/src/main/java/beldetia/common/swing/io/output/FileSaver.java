/*
 * Stand-in for the maker's common Swing library (beldetia.common.swing.io.output), which cannot
 * be had: asks where to save, then writes the records in the chosen format.
 */
package beldetia.common.swing.io.output;

import beldetia.formats.MolExporter;
import beldetia.marvin.view.MDocStorage;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileSaver {

    public enum WriteBOM {
        ON, OFF
    }

    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    private final boolean confirmOverwrite;
    private final WriteBOM writeBom;
    private String format = "sdf";

    public FileSaver(boolean confirmOverwrite, WriteBOM writeBom) {
        this.confirmOverwrite = confirmOverwrite;
        this.writeBom = writeBom;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Lets the user choose the file, the given one first, and writes every record there. Without
     * a display the given file is written at once. A cancelled dialog writes nothing.
     *
     * @param title the dialog title; null for "Save"
     */
    public void saveStorage(StorageHandler storage, File destination, Component parent, String title)
            throws MDocStorage.RecordUnavailableException, IOException {
        File file = GraphicsEnvironment.isHeadless() ? destination : chooseFile(destination, parent, title);
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (writeBom == WriteBOM.ON) {
                out.write(UTF8_BOM);
            }
            MolExporter exporter = new MolExporter(out, format);
            try {
                for (int i = 0; i < storage.getRecordCount(); i++) {
                    exporter.write(storage.getRecord(i));
                }
            } finally {
                exporter.close();
            }
        }
    }

    private File chooseFile(File destination, Component parent, String title) {
        JFileChooser chooser = new JFileChooser(destination.getParentFile());
        chooser.setDialogTitle(title != null ? title : "Save");
        chooser.setSelectedFile(destination);
        while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (!confirmOverwrite || !file.exists() || JOptionPane.showConfirmDialog(parent,
                    "File \"" + file.getName() + "\" already exists.\nDo you want to overwrite it?",
                    "Overwrite File", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                return file;
            }
        }
        return null;
    }
}

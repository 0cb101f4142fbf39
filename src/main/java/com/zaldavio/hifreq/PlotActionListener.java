package com.zaldavio.hifreq;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

/**
 * Listener for the S11 plot window buttons; it reads and writes the plot's fields directly, and
 * the dataSetCount field is the index of the next data set to add.
 */
final class PlotActionListener implements ActionListener {

    private S11plot plot;

    PlotActionListener(S11plot p) {
        plot = p;
    }

    /**
     * Handles the buttons of the S11 plot window.
     *
     * @param evt Event that triggered the action
     */
    @Override
    @SuppressWarnings("deprecation")
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == plot.openButton) {
            plot.fileDialog = new FileDialog(plot, "Opening measurement data file");
            plot.fileDialog.setMode(FileDialog.LOAD);

            if (!plot.lastDirectory.equals("")) {
                plot.fileDialog.setDirectory(plot.lastDirectory);
            }

            // FileDialog is modal, so this blocks until the user picks a file or cancels; show()
            // is deprecated, hence the suppressed warning.
            plot.fileDialog.show();

            // getFile() is null when the dialog was cancelled.
            if (plot.fileDialog.getFile() != null) {
                plot.fileName = plot.fileDialog.getDirectory() + plot.fileDialog.getFile();
                plot.lastDirectory = plot.fileDialog.getDirectory();
            } else {
                System.out.println("Trouble in opening file.");
                return;
            }

            // With no data sets loaded, both plots are cleared fully before the first file is
            // added.
            if (this.plot.dataSetCount == 0) {
                this.plot.magnitudePlot.clear(true);
                this.plot.phasePlot.clear(true);
            }

            try (BufferedReader br = new BufferedReader(new FileReader(plot.fileName))) {
                String s;
                int i = 0;

                while ((s = br.readLine()) != null) {

                    // Skip blank lines and the .data and .enddata markers.
                    if (s.trim().equals("") || s.startsWith(".data") || s.startsWith(".enddata")) {
                        continue;
                    } else {
                        StringTokenizer token = new StringTokenizer(s);
                        // Each data line needs at least three whitespace-separated numbers
                        // (frequency, magnitude, phase); extra tokens are ignored, and fewer
                        // throw, which the catch below handles.
                        String tok = token.nextToken();
                        double frequency = Double.valueOf(tok.trim()).doubleValue();
                        tok = token.nextToken();
                        double s11mag = Double.valueOf(tok.trim()).doubleValue();
                        tok = token.nextToken();
                        double phase = Double.valueOf(tok.trim()).doubleValue();

                        // The first point of a set is not connected, so the new curve is not
                        // joined to the previous set's last point.
                        if (i == 0) {
                            this.plot.magnitudePlot.addPoint(this.plot.dataSetCount, frequency, s11mag, false);
                            this.plot.phasePlot.addPoint(this.plot.dataSetCount, frequency, phase, false);
                        } else {
                            this.plot.magnitudePlot.addPoint(this.plot.dataSetCount, frequency, s11mag, true);
                            this.plot.phasePlot.addPoint(this.plot.dataSetCount, frequency, phase, true);
                        }
                        i++;
                    }
                }

                // Keeps only the part after the last separator for the legend; with no separator,
                // lastIndexOf gives -1 and the whole path is used.
                String name = plot.fileName.substring(plot.fileName.lastIndexOf(File.separator) + 1);

                this.plot.magnitudePlot.addLegend(this.plot.dataSetCount, name);
                this.plot.phasePlot.addLegend(this.plot.dataSetCount, name);

                // Counted only after the whole file was read, so a failed read leaves the count
                // unchanged.
                this.plot.dataSetCount++;

                plot.magnitudePlot.setGrid(true);
                plot.magnitudePlot.setTitle("S11 magnitude");
                plot.magnitudePlot.setXLabel("Frequency");
                plot.magnitudePlot.setButtons(true);
                plot.magnitudePlot.repaint();

                plot.phasePlot.setGrid(true);
                plot.phasePlot.setTitle("S11 phase angle");
                plot.phasePlot.setXLabel("Frequency");
                plot.phasePlot.setButtons(true);
                plot.phasePlot.repaint();

            } catch (Exception f) {
                // Removes the points already added under this index, so the next open reuses it.
                this.plot.magnitudePlot.clear(this.plot.dataSetCount);  // nothing of a file that could not be read
                this.plot.phasePlot.clear(this.plot.dataSetCount);
                JOptionPane.showMessageDialog(plot, "Error reading " + plot.fileName + ": " + f.toString(),
                    "Open", JOptionPane.ERROR_MESSAGE);
            }
        } else if (source == this.plot.clearButton) {
            this.plot.dataSetCount = 0;
            this.plot.magnitudePlot.clear(true);
            this.plot.phasePlot.clear(true);
            this.plot.magnitudePlot.repaint();
            this.plot.phasePlot.repaint();
        } else if (source == this.plot.removeButton) {
            if (this.plot.dataSetCount == 0) return;  // nothing to remove
            System.out.println("count=" + this.plot.dataSetCount + ". Removing the last data set");
            // The most recent set has index count - 1.
            this.plot.magnitudePlot.clear(this.plot.dataSetCount - 1);
            this.plot.phasePlot.clear(this.plot.dataSetCount - 1);
            this.plot.dataSetCount--;

            plot.magnitudePlot.setGrid(true);
            plot.magnitudePlot.setTitle("S11 magnitude");
            plot.magnitudePlot.setXLabel("Frequency");
            plot.magnitudePlot.setButtons(true);
            plot.magnitudePlot.repaint();

            plot.phasePlot.setGrid(true);
            plot.phasePlot.setTitle("S11 phase angle");
            plot.phasePlot.setXLabel("Frequency");
            plot.phasePlot.setButtons(true);
            plot.phasePlot.repaint();
        } else if (source == this.plot.aboutButton) {
            S11plot.showAbout();
        }
    }
}

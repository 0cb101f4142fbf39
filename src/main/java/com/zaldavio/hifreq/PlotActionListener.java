package com.zaldavio.hifreq;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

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
            final S11plot s11plot = this.plot;

            s11plot.fileDialog = new FileDialog(s11plot, "Opening measurement data file");
            s11plot.fileDialog.setMode(FileDialog.LOAD);

            if (!s11plot.lastDirectory.equals("")) {
                s11plot.fileDialog.setDirectory(s11plot.lastDirectory);
            }

            s11plot.fileDialog.show();

            if (s11plot.fileDialog.getFile() != null) {
                s11plot.fileName = s11plot.fileDialog.getDirectory() + s11plot.fileDialog.getFile();
                s11plot.lastDirectory = s11plot.fileDialog.getDirectory();
            } else {
                System.out.println("Trouble in opening file.");
                return;
            }

            if (this.plot.dataSetCount == 0) {
                this.plot.magnitudePlot.clear(true);
                this.plot.phasePlot.clear(true);
            }

            try (BufferedReader br = new BufferedReader(new FileReader(s11plot.fileName))) {
                String s;
                int i = 0;

                while ((s = br.readLine()) != null) {

                    // Skip blank lines and the .data and .enddata markers.
                    if (s.trim().equals("") || s.startsWith(".data") || s.startsWith(".enddata")) {
                        continue;
                    } else {
                        StringTokenizer token = new StringTokenizer(s);
                        String tok = token.nextToken();
                        double frequency = Double.valueOf(tok.trim()).doubleValue();
                        tok = token.nextToken();
                        double s11mag = Double.valueOf(tok.trim()).doubleValue();
                        tok = token.nextToken();
                        double phase = Double.valueOf(tok.trim()).doubleValue();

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

                String name = s11plot.fileName.substring(s11plot.fileName.lastIndexOf(File.separator) + 1);

                this.plot.magnitudePlot.addLegend(this.plot.dataSetCount, name);
                this.plot.phasePlot.addLegend(this.plot.dataSetCount, name);

                this.plot.dataSetCount++;

                S11plot pPlot = this.plot;


                pPlot.magnitudePlot.setGrid(true);
                pPlot.magnitudePlot.setTitle("S11 magnitude");
                pPlot.magnitudePlot.setXLabel("Frequency");
                pPlot.magnitudePlot.setButtons(true);
                pPlot.magnitudePlot.repaint();

                pPlot.phasePlot.setGrid(true);
                pPlot.phasePlot.setTitle("S11 phase angle");
                pPlot.phasePlot.setXLabel("Frequency");
                pPlot.phasePlot.setButtons(true);
                pPlot.phasePlot.repaint();

            } catch (Exception f) {
                this.plot.magnitudePlot.clear(this.plot.dataSetCount);  // nothing of a file that could not be read
                this.plot.phasePlot.clear(this.plot.dataSetCount);
                JOptionPane.showMessageDialog(s11plot, "Error reading " + s11plot.fileName + ": " + f.toString(),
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
            this.plot.magnitudePlot.clear(this.plot.dataSetCount - 1);
            this.plot.phasePlot.clear(this.plot.dataSetCount - 1);
            this.plot.dataSetCount--;

            S11plot s11plot = this.plot;
            s11plot.magnitudePlot.setGrid(true);
            s11plot.magnitudePlot.setTitle("S11 magnitude");
            s11plot.magnitudePlot.setXLabel("Frequency");
            s11plot.magnitudePlot.setButtons(true);
            s11plot.magnitudePlot.repaint();

            s11plot.phasePlot.setGrid(true);
            s11plot.phasePlot.setTitle("S11 phase angle");
            s11plot.phasePlot.setXLabel("Frequency");
            s11plot.phasePlot.setButtons(true);
            s11plot.phasePlot.repaint();
        } else if (source == this.plot.aboutButton) {
            S11plot.showAbout();
        }
    }
}

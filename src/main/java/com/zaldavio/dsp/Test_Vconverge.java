/*
 * Reads a Touchstone file, takes the imaginary part of one port's data, and plots the step-to-step
 * relative change of that value and of frequency over the upper half of the points. main opens one
 * plot window for port 0 and one for port 1 of each listed file.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;

import org.jfree.data.xy.XYSeries;

public class Test_Vconverge {

    private static void plotConvergence(String fileName, int port) {

        TouchstoneNetwork network = new TouchstoneNetwork();
        network.readTouchstone(fileName);
        double[] freq = network.getFrequencies();
        double[] svalue = network.getPortData(port, "Imag");

        // total data points
        int totalPt = freq.length;
        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("|dV/V|");
        series[1] = new XYSeries("|df/f|");

        double v1, v2;
        // Starts at the middle point and stops one before the end so i + 1 stays in range; with 10
        // points, i runs from 5 to 8.
        for(int i=totalPt / 2; i < totalPt - 1; i++) {
            v1 = svalue[i + 1];
            v2 = svalue[i + 0];
            series[0].add(i, Math.abs((v1 - v2) / v2));

            v1 = freq[i + 1];
            v2 = freq[i + 0];
            // The frequency step is divided by the later point v1 and scaled by 20, while the
            // value step uses the earlier point v2 and no scale.
            series[1].add(i, 20.0 * Math.abs((v1 - v2) / v1));
        }

        // plot the curve
        EyePlotFrame.setPlotTitle(fileName + ": " + port);
        EyePlotFrame.setXLabel("k: " + totalPt / 2 + " to " + (totalPt - 1));
        EyePlotFrame.setYLabel("|dV/V| vs. df/f");

        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        String[] fileNames = {
            "D:\\Temp\\2P2N.S1",
            "D:\\Temp\\Board1.s2p",
            "D:\\Temp\\LC_Ladder.s2p",
            "D:\\workArea\\CTD\\pkg\\pkg323_2.s4p"
        };

        for(int i=0; i<fileNames.length; i++) {
            plotConvergence(fileNames[i], 0);
            plotConvergence(fileNames[i], 1);
        }
    }
}

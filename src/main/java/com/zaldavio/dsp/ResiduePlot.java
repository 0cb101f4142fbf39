/*
 * Measures how far the partial sums of 1/n^2 and of the alternating harmonic series stay from
 * their limits, pi^2/6 and ln 2, for N from 0 to 5000. It then plots log10 of each absolute gap
 * against N. Each helper returns an array with sampleSize + 1 entries, indexed by N, and main
 * turns both arrays into series for one EyePlotFrame.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;

import org.jfree.data.xy.XYSeries;

/**
 * This class computes the residues of two functions and plot them
 *
 */
public class ResiduePlot {
    private static double[] squaredTailResidues(int sampleSize) {
        double[] residues = new double[sampleSize + 1];
        double tailSum = 0;

        for (int n = 0; n <= sampleSize; n++) {
            if (n > 0)
                tailSum += 1.0D / n / n;
            // Index 0 holds the full limit because no terms have been summed yet; for N = 1 the
            // gap is pi^2/6 - 1, about 0.645.
            residues[n] = Math.PI * Math.PI / 6 - tailSum;
        }
        return residues;
    }

    private double[] alternatingTailResidues(int sampleSize) {
        double[] residues = new double[sampleSize + 1];
        double tailSum = 0;

        double sign = 1.0D;
        double total = Math.log(2.0D);
        for (int n = 0; n <= sampleSize; n++) {
            if (n > 0) {
                // Odd n add and even n subtract, so the gap changes sign: about -0.307 at N = 1
                // and 0.193 at N = 2. log10 of a negative value is NaN, so main takes the absolute
                // value first.
                sign = (n % 2 == 1) ? 1.0D : -1.0D;
                tailSum += sign / n;
            }
            residues[n] = total - tailSum;
        }
        return residues;
    }

    public static void main(String[] args) {
        ResiduePlot me = new ResiduePlot();

        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("sum_{n=N+1}^{infty} 1/n^2");
        series[1] = new XYSeries("sum_{n=N+1}^{infty} (-1)^(n+1)/n");

        double[] v1 = squaredTailResidues(5000);
        double[] v2 = me.alternatingTailResidues(5000);

        for (int n = 0; n <= 5000; n++) {
            series[0].add(n, Math.log10(Math.abs(v1[n])));
            series[1].add(n, Math.log10(Math.abs(v2[n])));
        }

        EyePlotFrame.setPlotTitle("Residue Functions");
        EyePlotFrame.setXLabel("N");
        EyePlotFrame.setYLabel("Residue");

        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setVisible(true);
    }
}

/*
 * Loads port data from a Touchstone file and tests Interpolate.sincInterpolate in three ways on
 * the real and imaginary parts. It resamples the data onto a grid four times denser, and it
 * rebuilds the full original grid from copies that keep only every 2nd or every 5th sample. The
 * rebuilt values share the original frequency axis, so they can be plotted over the source data,
 * while the dense curve has its own axis. Results go to two EyePlotFrames, one per part, with
 * labels set through the class just before each frame is created.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;

import org.jfree.data.xy.XYSeries;

/**
 * Test the interpolation function.
 *
 */
public class TestInterpolate {
    // keeps every timesSlowDown-th point, always starting at index 0
    private static double[] decimate(double[] src, int timesSlowDown, int startPoint) {
        // Integer division drops the remainder: 11 samples with a factor of 5 give 2 outputs, from
        // indices 0 and 5, and index 10 is lost.
        int n = (int)Math.floor(src.length / timesSlowDown);
        double[] dest = new double[n];
        for(int i=0; i<n; i++) {
            dest[i] = src[i * timesSlowDown];
        }

        return dest;
    }

    public static void main(String[] args) {
        TouchstoneNetwork network = new TouchstoneNetwork();
        String fileName = "D:\\temp\\LC_Ladder.s2p";
        network.readTouchstone(fileName);
        double[] freq = network.getFrequenciesScaled();
        double[] S1real = network.getPortData(0, "Real");
        double[] S1imag = network.getPortData(0, "Imag");

        // re-interpolate at 4 times the density
        Interpolate realInterpolator = new Interpolate(freq, S1real);
        Interpolate imagInterpolator = new Interpolate(freq, S1imag);
        // create data
        double[] denseFreq = new double[freq.length << 2];
        double[] denseReal = new double[freq.length << 2];
        double[] denseImag = new double[freq.length << 2];

        // The dense step is a quarter of the first interval. With L evenly spaced samples of
        // spacing h, the grid ends at freq[0] + (L - 1/4)h, three quarters of a step past the last
        // sample.
        double denseStep = (freq[1] - freq[0]) / 4.0;
        for(int i=0; i<denseFreq.length; i++) {
            denseFreq[i] = freq[0] + i * denseStep; // start from the first f point
            denseReal[i] = realInterpolator.sincInterpolate(denseFreq[i], 3);
            denseImag[i] = imagInterpolator.sincInterpolate(denseFreq[i], 3);
        }

        // re-interpolate original sequence without sampling at odd points
        int slowDown = 2;
        // With a factor of 2 only even indices survive, so when the full grid is rebuilt below,
        // the odd frequencies are points the interpolator never saw.
        double[] freqBy2 = decimate(freq, slowDown, 0);
        double[] realBy2 = decimate(S1real, slowDown, 0);
        double[] imagBy2 = decimate(S1imag, slowDown, 0);

        double[] realFrom2 = new double[freq.length];
        double[] imagFrom2 = new double[freq.length];
        Interpolate realInterp2 = new Interpolate(freqBy2, realBy2);
        Interpolate imagInterp2 = new Interpolate(freqBy2, imagBy2);
        for(int i=0; i<freq.length; i++) {
            realFrom2[i] = realInterp2.sincInterpolate(freq[i], 3);
            imagFrom2[i] = imagInterp2.sincInterpolate(freq[i], 3);
        }

        // re-interpolate original sequence keeping only every 5th point
        int slowDown2 = 5;
        // Keeping every 5th sample leaves four unseen points between each kept pair, a harder case
        // than the factor of 2.
        double[] freqBy5 = decimate(freq, slowDown2, 0);
        double[] realBy5 = decimate(S1real, slowDown2, 0);
        double[] imagBy5 = decimate(S1imag, slowDown2, 0);

        double[] realFrom5 = new double[freq.length];
        double[] imagFrom5 = new double[freq.length];
        Interpolate realInterp5 = new Interpolate(freqBy5, realBy5);
        Interpolate imagInterp5 = new Interpolate(freqBy5, imagBy5);
        for(int i=0; i<freq.length; i++) {
            realFrom5[i] = realInterp5.sincInterpolate(freq[i], 3);
            imagFrom5[i] = imagInterp5.sincInterpolate(freq[i], 3);
        }

    	// print/plot Real part
        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("Real (orig)");
        series[1] = new XYSeries("Interp(period=2)");
        series[2] = new XYSeries("Interp(period=5)");
        series[3] = new XYSeries("Interp(expanded 4)");

        for(int i=0; i<freq.length; i++) {
            series[0].add(freq[i], S1real[i]);
            series[1].add(freq[i], realFrom2[i]);
            series[2].add(freq[i], realFrom5[i]);
        }

        // The dense curve uses its own frequency grid, so it is added in a separate loop.
        for(int i=0; i<denseFreq.length; i++) {
            series[3].add(denseFreq[i], denseReal[i]);
        }

        EyePlotFrame.setYLabel("S11(real)");
        EyePlotFrame.setXLabel("frequency (GHz)");
        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setTitle("Testing Interpolation Algorithm");
        frame.setVisible(true);

    	// print/plot imag part
        XYSeries[] series1 = new XYSeries[4];
        series1[0] = new XYSeries("Imag (orig)");
        series1[1] = new XYSeries("Interp(period=2)");
        series1[2] = new XYSeries("Interp(period=5)");
        series1[3] = new XYSeries("Interp(expanded 4)");

        for(int i=0; i<freq.length; i++) {
            series1[0].add(freq[i], S1imag[i]);
            series1[1].add(freq[i], imagFrom2[i]);
            series1[2].add(freq[i], imagFrom5[i]);
        }

        for(int i=0; i<denseFreq.length; i++) {
            series1[3].add(denseFreq[i], denseImag[i]);
        }

        // The labels are set through the class rather than the frame, so they are set again before
        // the second frame is built.
        EyePlotFrame.setYLabel("S11(imag)");
        EyePlotFrame.setXLabel("frequency (GHz)");

        frame = new EyePlotFrame(series1);
        frame.setTitle("Testing Interpolation Algorithm");
        frame.setVisible(true);
    }
}

package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;

import org.jfree.data.xy.XYSeries;

/**
 * Test the interpolation function.
 *
 */
public class TestInterpolate {
    private static int counter = 0;

    // keeps every timesSlowDown-th point, always starting at index 0
    private static double[] decimate(double[] src, int timesSlowDown, int startPoint) {
        int n = (int)Math.floor(src.length / timesSlowDown);
        double[] dest = new double[n];
        for(int i=0; i<n; i++) {
            dest[i] = src[i * timesSlowDown];
        }

        return dest;
    }

    public static void main(String[] args) {
        TestInterpolate me = new TestInterpolate();

        TouchstoneNetwork network = new TouchstoneNetwork();
        String fileName = "D:\\temp\\LC_Ladder.s2p";
        network.readTouchstone(fileName);
        double[] freq = network.getFrequenciesScaled();
        double[] S1real = network.getPortData(0, "Real");
        double[] S1imag = network.getPortData(0, "Imag");

        // re-interpolate at 4 times the density
        Interpolate interpolator2 = new Interpolate(freq, S1real);
        Interpolate interpolator3 = new Interpolate(freq, S1imag);
        // create data
        double[] bag2 = new double[freq.length << 2];
        double[] bag1 = new double[freq.length << 2];
        double[] bag3 = new double[freq.length << 2];

        double v = (freq[1] - freq[0]) / 4.0;
        for(int i=0; i<bag2.length; i++) {
            bag2[i] = freq[0] + i * v; // start from the first f point
            bag1[i] = interpolator2.sincInterpolate(bag2[i], 3);
            bag3[i] = interpolator3.sincInterpolate(bag2[i], 3);
        }

        // re-interpolate original sequence without sampling at odd points
        int slowDown = 2;
        double[] tempFreq2 = decimate(freq, slowDown, 0);
        double[] tempData2 = decimate(S1real, slowDown, 0);
        double[] tempData3 = decimate(S1imag, slowDown, 0);

        double[] tempD21 = new double[freq.length];
        double[] tempD22 = new double[freq.length];
        Interpolate interp2 = new Interpolate(tempFreq2, tempData2);
        Interpolate interp3 = new Interpolate(tempFreq2, tempData3);
        for(int i=0; i<freq.length; i++) {
            tempD21[i] = interp2.sincInterpolate(freq[i], 3);
            tempD22[i] = interp3.sincInterpolate(freq[i], 3);
        }

        // re-interpolate original sequence keeping only every 5th point
        int slowDown2 = 5;
        double[] tempFreq3 = decimate(freq, slowDown2, 0);
        double[] tempData4 = decimate(S1real, slowDown2, 0);
        double[] tempData5 = decimate(S1imag, slowDown2, 0);

        double[] tempD31 = new double[freq.length];
        double[] tempD32 = new double[freq.length];
        Interpolate interp4 = new Interpolate(tempFreq3, tempData4);
        Interpolate interp5 = new Interpolate(tempFreq3, tempData5);
        for(int i=0; i<freq.length; i++) {
            tempD31[i] = interp4.sincInterpolate(freq[i], 3);
            tempD32[i] = interp5.sincInterpolate(freq[i], 3);
        }

    	// print/plot Real part
        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("Real (orig)");
        series[1] = new XYSeries("Interp(period=2)");
        series[2] = new XYSeries("Interp(period=5)");
        series[3] = new XYSeries("Interp(expanded 4)");

        for(int i=0; i<freq.length; i++) {
            series[0].add(freq[i], S1real[i]);
            series[1].add(freq[i], tempD21[i]);
            series[2].add(freq[i], tempD31[i]);
        }

        for(int i=0; i<bag2.length; i++) {
            series[3].add(bag2[i], bag1[i]);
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
            series1[1].add(freq[i], tempD22[i]);
            series1[2].add(freq[i], tempD32[i]);
        }

        for(int i=0; i<bag2.length; i++) {
            series1[3].add(bag2[i], bag3[i]);
        }

        EyePlotFrame.setYLabel("S11(imag)");
        EyePlotFrame.setXLabel("frequency (GHz)");

        frame = new EyePlotFrame(series1);
        frame.setTitle("Testing Interpolation Algorithm");
        frame.setVisible(true);
    }
}

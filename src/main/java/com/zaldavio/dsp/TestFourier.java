/*
 * Checks Fourier.inverseTransform against a known pair: the spectrum of x(t) = exp(4t - 3t^2) is
 * computed in closed form at 500 frequencies from 0 to 200 Hz, then inverted and plotted beside
 * the exact time signal. The time axis comes from the timeStep the Fourier object holds after the
 * inverse call.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;

import org.jfree.data.xy.XYSeries;

public class TestFourier {

    /**
     * Testing the inverse transform against an analytic result.
     */
    public static void main(String[] args) {
        // analytic spectrum of x(t) = exp(4t - 3t^2) from 0 to 200 Hz
        int n = 500;
        double freqMax = 200D; // highest frequency
        double freqs[] = new double[n];
        Complex X[] = new Complex[n];
        for (int i = 0; i < n; i++) {
            // Dividing by n - 1 makes the last sample exactly freqMax, giving a step of 200/499,
            // about 0.40 Hz.
            freqs[i] = i / (n - 1.0D) * freqMax;
            double fi = freqs[i];
            double x = 4;
            double y = 3; // exp(x*t - y*t^2)
            double w = 2 * Math.PI * fi;
            double magnitude = Math.sqrt(Math.PI / y);
            // The closed form is sqrt(pi/y) * exp((x^2 - w^2)/(4y) - j*w*x/(2y)); at f = 0 it is
            // about 3.88, the area under x(t).
            Complex V = new Complex(w * -0.25 * w / y + x * x / (4 * y),
                    w * (-x / 2) / y);
            X[i] = V.exp().scale(magnitude);
        }

        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("Analytical");
        series[1] = new XYSeries("FFT-based");

        // compute inverse transform
        Fourier core = new Fourier(freqs, X);
        double[] result = core.inverseTransform(2.49);
        System.out.println("Inverse transform: df0=" + core.freqStep + ", dt=" + core.timeStep);

        // display the results for comparison
        int index = 0;
        for (double y : result) {
            double t = index * core.timeStep;
            // analytic x(t) = exp(4t - 3t^2)
            series[0].add(t, Math.exp(t * -3.0 * t + t * 4.0));
            series[1].add(t, y);
            index++;
        }

        EyePlotFrame.setPlotTitle("Test Inverse 1");
        EyePlotFrame.setXLabel("Time (s)");
        EyePlotFrame.setYLabel("x(t)");

        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setVisible(true);
    }
}

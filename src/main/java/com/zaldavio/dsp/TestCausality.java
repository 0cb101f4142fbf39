package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.math.Arithmetic;

import org.jfree.data.xy.XYSeries;

/**
 * This class generates a causal low-pass frequency response and checks the
 * errors in causality, i.e. Kramers-Kronig Relations.
 *
 */
public class TestCausality {
    /**
     * 1/(m+n) only when m+n is odd, otherwise 0. For example, (2,1) gives 1/3 and (2,2) gives 0.
     * Since 0 is even, m+n = 0 never divides.
     */
    private static double sumKernel(int m, int n) {
        double kernel = 0;

        if ((m + n) % 2 != 0) {
            kernel = 1.0D / (m + n);
        } else {
            kernel = 0;
        }

        return kernel;
    }

    /**
     * Java's % keeps the sign, so a negative odd difference gives -1 and still counts as odd. m =
     * n is even, so the diagonal never divides by zero.
     */
    private static double differenceKernel(int m, int n) {
        double kernel = 0;

        if ((m - n) % 2 != 0) {
            kernel = 1.0D / (m - n);
        } else {
            kernel = 0;
        }

        return kernel;
    }

    public static void main(String[] args) {
        int order = 3; // power of the denominator
        double pole = 50D; // real part of the denominator
        int pointNumber = 128; // total 128 points

        // A(f) = 2! / (50 + j2*pi*f)^3
        double factorial = Arithmetic.factorial(2);

        // calculate the real part and imaginary part
        double[] freq = new double[pointNumber];
        double[] imag = new double[pointNumber];
        double[] real = new double[pointNumber];

        Complex numerator = new Complex(factorial);

        for (int i = 0; i < pointNumber; i++) {
            // Unit frequency step, so the indices used by the kernels equal the frequencies.
            freq[i] = i; // the x-axis for plotting
            double w = 2 * Math.PI * freq[i]; // change frequency to angular frequency

            // causal response
            Complex result = numerator.divide(Complex.pow(new Complex(pole, w), order));
            real[i] = result.real();
            imag[i] = result.imag();
        }

        // derive the real part from the imaginary part and vice versa
        double[] derivedI = new double[pointNumber];
        double[] derivedR = new double[pointNumber];

        // calculate the derived data from the Kramers-Kronig causality rule
        for (int i = 0; i < pointNumber; i++) {
            double v = 0;
            // k starts at 1: the DC sample of an odd imaginary part is zero and contributes
            // nothing.
            for (int k = 1; k < pointNumber; k++) {
                v += imag[k] * (sumKernel(i, k) - differenceKernel(i, k));
            }

            derivedI[i] = v * -2.0 / Math.PI;
        }

        for (int i = 0; i < pointNumber; i++) {
            double v = 0;
            for (int k = 1; k < pointNumber; k++) {
                v += real[k] * (sumKernel(i, k) + differenceKernel(i, k));
            }

            // The DC sample has no mirror partner in the even extension, so only one kernel term
            // is added for it.
            v += real[0] * sumKernel(i, 0);

            derivedR[i] = v * -2.0 / Math.PI;
        }

        // setup the PlotFrame for original data
        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("U(original)");
        series[1] = new XYSeries("V(original)");
        series[2] = new XYSeries("U(derived)");
        series[3] = new XYSeries("V(derived)");

        // compare the difference between original and derived data set
        XYSeries[] diffSeries = new XYSeries[2];
        diffSeries[0] = new XYSeries("U(derived)-U(original)");
        diffSeries[1] = new XYSeries("V(derived)-V(original)");

        for (int i = 0; i < pointNumber; i++) {
            series[0].add(freq[i], real[i]);
            series[1].add(freq[i], imag[i]);
            series[2].add(freq[i], derivedI[i]);
            series[3].add(freq[i], derivedR[i]);

            diffSeries[0].add(freq[i], derivedI[i] - real[i]);
            diffSeries[1].add(freq[i], derivedR[i] - imag[i]);
        }

        EyePlotFrame.setXLabel("Frequency(xHz)");
        EyePlotFrame.setYLabel("X(f)(real|imag)");
        EyePlotFrame frame1 = new EyePlotFrame(series);
        frame1.setTitle("Testing Causality Algorithm");
        frame1.setVisible(true);

        EyePlotFrame.setYLabel("difference in X(real|imag)");
        EyePlotFrame frame2 = new EyePlotFrame(diffSeries);
        frame2.setTitle("Testing Causality Algorithm");
        frame2.setVisible(true);
    }
}

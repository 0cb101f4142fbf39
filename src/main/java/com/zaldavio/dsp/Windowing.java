/*
 * Builds tapering windows as double arrays and uses them to pad complex sample arrays. makeWindow
 * computes one of twelve window shapes, or a rectangular one, either as a full window or as only
 * its decaying right half. padToPowerOfTwo copies a complex array into a longer one and fills the
 * tail with the last sample scaled by a half Kaiser window. main plots the shape-11 window in both
 * layouts through EyePlotFrame. The window parameters are static fields shared by every call.
 */
package com.zaldavio.dsp;

import cern.jet.math.Bessel;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.math.Arithmetic;

import org.jfree.data.xy.XYSeries;

/**
 * Window functions for tapering sampled data.
 */
public class Windowing {

    /**
     * Gaussian width factor for shape 0: the end points land at 1/gaussianAlpha standard
     * deviations from the peak, here 2.5, giving exp(-3.125), about 0.044.
     */
    private static double gaussianAlpha = 0.4;
    /**
     * Kaiser beta for shape 7; the Bessel argument is pi times this value, so larger values narrow
     * the window.
     */
    private static double kaiserBeta = 2;

    /**
     * Builds a window of the given width. Type 0 returns the right half of a
     * window twice as wide (peak at index zero), any other type a full window
     * (peak at the center). shape selects the window shape; unknown shapes give
     * a rectangular window.
     */
    private static double[] makeWindow(int width, int type, int shape) {
        double[] window;
        int dimension;
        // Type 0 sizes the array at twice the width, but each loop fills only the first width
        // entries; the rest stay zero.
        switch (type) {
            case 0:
                dimension = width * 2;
                break;
            default:
                dimension = width;
        }
        window = new double[dimension];
        switch (shape) {
            case 0:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            // Shifting by the center maps index 0 onto the peak of the
                            // double-width window. For example, width 4 gives dimension 8 and c
                            // values 3.5, 4.5, 5.5, 6.5 around a center of 3.5.
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Recenters c so that 0 is the peak and the ends of the full window are at
                    // plus or minus 1/gaussianAlpha.
                    c = 2 * (c - (dimension - 1) / 2.0) / gaussianAlpha / (dimension - 1);
                    window[i] = Math.exp(-0.5 * c * c);
                }
                break;
            case 1:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Hamming coefficients; the ends keep a floor of 0.53836 - 0.46164 = 0.07672
                    // instead of reaching zero.
                    window[i] = 0.53836 - 0.46164
                            * Math.cos(2 * Math.PI * c / (dimension - 1));
                }
                break;
            case 2:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Hann window, zero at both ends of the full window and 1 at the center.
                    window[i] = 0.5 * (1.0 - Math.cos(2 * Math.PI * c / (dimension - 1)));
                }
                break;
            case 3:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Triangle that is zero at both ends of the full window. With type 1 and width
                    // 1, dimension - 1 is zero, so this and the other shapes that divide by it
                    // give NaN or infinity.
                    window[i] = ((dimension - 1) / 2.0 - Math.abs(c - (dimension - 1) / 2.0))
                            / ((dimension - 1) / 2.0);
                    ;
                }
                break;
            case 4:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Triangle measured against dimension/2 instead of (dimension - 1)/2, so the
                    // end samples stay nonzero: at c = 0 the value is 1/dimension.
                    window[i] = (dimension / 2.0 - Math.abs(c - dimension / 2.0 + 0.5))
                            / (dimension / 2.0);
                }
                break;
            case 5:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Bartlett-Hann form, which mixes a linear term with a cosine term.
                    window[i] = 0.62
                            - 0.48
                            * Math.abs((c / (dimension - 1)) - 0.5)
                            - 0.38
                            * Math.cos(2 * Math.PI * c / (dimension - 1));
                }
                break;
            case 6:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    double c2 = (2 * Math.PI * c / (dimension - 1));
                    // Blackman coefficients 0.42, 0.5, 0.08.
                    window[i] = 0.42
                            - 0.5
                            * Math.cos(c2)
                            + 0.08
                            * Math.cos(2 * c2);
                }
                break;
            case 7:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    // Maps c onto [-1, 1] across the full window, so the square root is 1 at the
                    // peak and the division by i0(pi*beta) makes the peak exactly 1.
                    c = 2 * c / (dimension - 1) - 1;
                    window[i] = Bessel.i0(Math.PI * kaiserBeta
                            * Math.sqrt(1 - c * c))
                            / Bessel.i0(Math.PI * kaiserBeta);
                }
                break;
            case 8:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    double c2 = (2 * Math.PI * c / (dimension - 1));
                    // Four-term cosine sum with Nuttall coefficients.
                    window[i] = 0.355768
                            - 0.487396
                            * Math.cos(c2)
                            + 0.144232
                            * Math.cos(2 * c2)
                            - 0.012604
                            * Math.cos(3 * c2);
                }
                break;
            case 9:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    double c2 = (2 * Math.PI * c / (dimension - 1));
                    // Four-term cosine sum with Blackman-Harris coefficients.
                    window[i] = 0.35875
                            - 0.48829
                            * Math.cos(c2)
                            + 0.14128
                            * Math.cos(2 * c2)
                            - 0.01168
                            * Math.cos(3 * c2);
                }
                break;
            case 10:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    double c2 = (2 * Math.PI * c / (dimension - 1));
                    // Four-term cosine sum with Blackman-Nuttall coefficients.
                    window[i] = 0.3635819
                            - 0.4891775
                            * Math.cos(c2)
                            + 0.1365995
                            * Math.cos(2 * c2)
                            - 0.0106411
                            * Math.cos(3 * c2);
                }
                break;
            case 11:
                for (int i = 0; i < width; ++i) {
                    double c;
                    switch (type) {
                        case 0:
                            c = i + (dimension - 1) / 2.0;
                            break;
                        default:
                            c = i;
                    }
                    double c2 = (2 * Math.PI * c / (dimension - 1));
                    // Flat-top coefficients, which are not normalized, so the peak is 1 + 1.93 +
                    // 1.29 + 0.388 + 0.032 = 4.64 and some values are negative.
                    window[i] = 1.0
                            - 1.93
                            * Math.cos(c2)
                            + 1.29
                            * Math.cos(2 * c2)
                            - 0.388
                            * Math.cos(3 * c2)
                            + 0.032
                            * Math.cos(4 * c2);
                }
                break;
            default:
                // Rectangular fallback; for type 0 the second half of the array is still zero.
                for (int i = 0; i < width; ++i) {
                    window[i] = 1;
                }
                break;
        }
        return window;
    }

    public static Complex[] padToPowerOfTwo(Complex[] array, double SNR, int offset) {
        Complex[] newArray;
        int count = array.length;
        // The output length comes from Arithmetic.getPowerOf2 applied to 1.2 times the input
        // length, so the tail has room to decay.
        int power2 = Arithmetic.getPowerOf2(count * 1.2);
        newArray = new Complex[power2];
        // One more window point than there are tail slots, because the last input sample is also
        // written through the window. As a type 0 Kaiser window, window[0] is exactly 1 and the
        // later points decrease.
        double[] window = makeWindow(power2 - count + 1, 0, 7);
        for (int i = 0; i < power2; i++) {
            // Copies all input samples except the last; the last one starts the tapered tail.
            if (i < count - 1) {
                newArray[i] = new Complex(array[i]);
            } else {
                // Repeats the last input sample scaled by the window, so position count - 1 keeps
                // its value (factor 1) and later positions decay. For example, if count is 100 and
                // power2 is 128, positions 99 to 127 use window[0] to window[28].
                newArray[i] = array[count - 1].scale(window[i - count + 1]);
            }
        }
        return newArray;
    }

    public static void main(String args[]) {
        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("Peak at ZERO");
        series[1] = new XYSeries("Peak at CENTER");
        final int N = 200;
        // Both calls use shape 11. window1 has length 400, but only its first 200 entries are
        // filled and plotted.
        double[] window1 = makeWindow(N, 0, 11);
        double[] window2 = makeWindow(N, 1, 11);
        for (int i = 0; i < N; i++) {
            series[0].add(i, window1[i]);
            series[1].add(i, window2[i]);
        }
        EyePlotFrame.setPlotTitle("Windowing Function");
        EyePlotFrame.setXLabel("n");
        EyePlotFrame.setYLabel("w[n");
        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setVisible(true);
    }
}

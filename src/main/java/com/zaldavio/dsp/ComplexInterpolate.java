/*
 * Interpolates complex samples y(x) at new x values by one of four methods: piecewise linear, a
 * sinc sum, a sinc sum with a per-sample phase factor, or a Padé fit applied separately to the
 * real and imaginary parts. The private constructor copies the sample arrays and sets count, and
 * interpolate routes a method code to one helper. The linear helper keeps lastIndex and lastX
 * between calls so the next call can narrow its binary search, and the Padé helper builds its two
 * fits on first use and keeps them. main samples a third-order rational response and plots each
 * method's output against the original data.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.math.Arithmetic;

import org.jfree.data.xy.XYSeries;

//===================================================================
public class ComplexInterpolate {
    //---------------------------------
    private double xs[];
    private Complex ys[];
    private int count;
    private PadeInterp padeReal = null;
    private PadeInterp padeImag = null;
    /**
     * -1 means no earlier linear search; otherwise it holds the bracket index found by the last
     * call, used with lastX to predict the next one.
     */
    private int lastIndex = -1;
    private int searchRadius = 3; // half-width of the search window
                                  // around the estimated index
    private double lastX = 0.0;

    //---------------------------------
    public ComplexInterpolate() {

    }

    //---------------------------------
    private ComplexInterpolate(double xs[], Complex ys[]) {
        // clone copies the arrays, so later changes to the caller's arrays do not reach this
        // object, though the Complex elements themselves are shared.
        this.xs = xs.clone();
        this.ys = ys.clone();
        // On unequal lengths only a message is printed and count keeps its default of 0.
        if (this.xs.length != this.ys.length) {
            System.out.println("x and y arrays have unequal length!");
        } else {
            count = Math.min(this.xs.length, this.ys.length);
        }
        lastIndex = -1;
        lastX = 0.0;
    }

    //---------------------------------
    // method: 0 = linear, 1 and 3 = sinc, 2 = Pade,
    //         4 = sinc with phase factor
    private Complex interpolate(double x, int method) {
        Complex y = new Complex(0.0);

        // Codes 1 and 3 both give the plain sinc sum; any code outside 0 to 4 returns the zero
        // value set above.
        switch (method) {
            case 0:
                y = linearInterpolate(x);
                break;
            case 1:
                y = sincInterpolate(x);
                break;
            case 2:
                y = padeInterpolate(x);
                break;
            case 3:
                y = sincInterpolate(x);
                break;
            case 4:
                y = phaseSincInterpolate(x);
                break;
            default:
                break;
        }

        return(y);
    }

    //---------------------------------
    private Complex linearInterpolate(double x) {
        Complex y;

        //-----Outside the data range the end values are returned.
        if ( x <= xs[0] ) {
            y = ys[0];
            return y;
        } else if ( x >= xs[count-1] ) {
            y = ys[count-1];
            return y;
        }

        //-----Interpolation
        //-----Find sub-interval containing x
        //-----Binary search algorithm is used here
        int hi = count;
        // lo and hi start one step outside each end so every index can be reached; the loop keeps
        // xs[lo] <= x < xs[hi] for ascending data until they are adjacent.
        int lo = - 1;
        if ( lastIndex >= 0) {
            // use last point as new searching center
            int newCenter = (int) (lastIndex * ( 1.0 + (x - lastX) / (lastX - xs[0])));
            lo = newCenter - searchRadius;
            hi = newCenter + searchRadius;
        }

        boolean ascending = false;
        // Comparing the end points picks the direction, so descending xs is searched with the
        // comparison reversed.
        if (xs[count - 1] >= xs[0]) // xs values are in ascending order
            ascending = true;

        while (hi-lo > 1) {
            int m = (hi+lo)/2;
            if ((x >= xs[m] && ascending) || (x < xs[m] && !ascending))
                lo = m;
            else
                hi = m;
        }
        int index = lo ;
        lastX = x;
        lastIndex = index;

        // Two-point formula ys[i]+(ys[i+1]-ys[i])*t with t=(x-xs[i])/(xs[i+1]-xs[i]); e.g. xs 0.5
        // and 0.6 with x 0.55 give t=0.5, the mean of the two samples.
        y = ys[index+1].subtract(ys[index]).scale((x-xs[index])/(xs[index+1]-xs[index])).add(ys[index]);

        return(y);
    }

    //---------------------------------
    private Complex padeInterpolate(double x) {
        Complex y;

        // Both fits are built on the first call and reused by every later one.
        if( padeReal == null || padeImag == null) {
            double fr[] = new double[count];
            double fi[] = new double[count];
            int i;

            for(i=0; i<count; i++) {
                fr[i] = ys[i].getReal();
                fi[i] = ys[i].getImag();
            }

            // compute the coefficients of pade approximation
            padeReal = new PadeInterp(xs, fr);
            padeImag = new PadeInterp(xs, fi);
        }

        //-----Interpolation to get the yValue.
        double yr, yi;
        yr = padeReal.padeInterpolate(x);
        yi = padeImag.padeInterpolate(x);

        y = new Complex(yr, yi);

        return(y);
    }

    //---------------------------------
    private Complex sincInterpolate(double x) {
        Complex sum = new Complex(0.0);
        int i = 0;
        // The step between the first two samples is taken as the spacing of all xs; every sample
        // contributes, so each call makes one pass over xs.length entries.
        double df = xs[1] - xs[0];

        for(i=0; i<xs.length; i++) {
            sum = ys[i].scale(Arithmetic.sinc((x-xs[i])/df)).add(sum);
        }

        return(sum);
    }

    //---------------------------------
    private Complex phaseSincInterpolate(double x) {
        double df = xs[1] - xs[0];
        Complex sum = new Complex(0.0);
        int i;

        for(i=0; i<xs.length; i++) {
            //--- phase factor exp(-j*pi*(x-xs[i])/df)
            Complex phase = new Complex(Math.cos(Math.PI * (x-xs[i]) / df),
                                        -Math.sin(Math.PI * (x-xs[i]) / df));
            sum = ys[i].multiply(phase).scale(Arithmetic.sinc((x-xs[i])/df)).add(sum);
        }

        return(sum);
    }

    //---------------------------------
    public static void main(String [] args) {
        int order = 3;
        double r = Arithmetic.factorial(2);

        Complex cI = new Complex(0.0);

        Complex cr = new Complex(r);

        XYSeries[] xySeriesReal = new XYSeries[5];
        xySeriesReal[0] = new XYSeries("Original Data (Real)");
        xySeriesReal[1] = new XYSeries("Sinc Interpolate (Real)");
        xySeriesReal[2] = new XYSeries("Linear interpolated (Real)");
        xySeriesReal[3] = new XYSeries("Spline interpolated (Real)");
        xySeriesReal[4] = new XYSeries("Pade interpolated (Real)");

        XYSeries[] xySeriesImag = new XYSeries[5];
        xySeriesImag[0] = new XYSeries("Original Data (Imag)");
        xySeriesImag[1] = new XYSeries("Sinc Interpolate (Imag)");
        xySeriesImag[2] = new XYSeries("Linear interpolated (Imag)");
        xySeriesImag[3] = new XYSeries("Spline interpolated (Imag)");
        xySeriesImag[4] = new XYSeries("Pade interpolated (Imag)");

        double xValue[] = new double[256];
        Complex yValue[] = new Complex[256];

        // Samples x=i/256 run from 0 to 255/256.
        for(int i=0; i<256; i++) {
            xValue[i] =  (double)i/(double)256;

            //--- y = r / (1 + j*2*pi*x)^order
            cI = new Complex(1.0, 2.0*Math.PI * xValue[i]);
            cI = Complex.pow(cI, order);
            cI = cr.divide(cI);
            yValue[i] = cI;

            xySeriesReal[0].add(xValue[i], yValue[i].getReal());
            xySeriesImag[0].add(xValue[i], yValue[i].getImag());;
        }

        ComplexInterpolate test = new ComplexInterpolate(xValue, yValue);

        double nxValue[] = new double[801];
        Complex linearValue[] = new Complex[801];
        Complex sincValue[] = new Complex[801];
        Complex splineValue[] = new Complex[801];
        Complex padeValue[] = new Complex[801];

        // 800 steps span 0 to the last sample exactly, so the 801 points include both ends and
        // stay inside the data range.
        double dxi = xValue[255] / 800.0;

        for(int i=0; i<801; i++) {
            double xi = i * dxi;
            nxValue[i] = xi;

            sincValue[i] = test.interpolate(xi, 3);
            linearValue[i] = test.interpolate(xi, 0);
            // splineValue is filled by code 1, which is the same sinc sum as code 3.
            splineValue[i] = test.interpolate(xi, 1);
            padeValue[i] = test.interpolate(xi, 2);

            xySeriesReal[1].add(xi, sincValue[i].getReal());
            xySeriesImag[1].add(xi, sincValue[i].getImag());

            xySeriesReal[2].add(xi, linearValue[i].getReal());
            xySeriesImag[2].add(xi, linearValue[i].getImag());

            xySeriesReal[3].add(xi, splineValue[i].getReal());
            xySeriesImag[3].add(xi, splineValue[i].getImag());

            xySeriesReal[4].add(xi, padeValue[i].getReal());
            xySeriesImag[4].add(xi, padeValue[i].getImag());
        }

        //-----Create a EyePlotFrame
        EyePlotFrame.setXLabel("X value");
        EyePlotFrame.setYLabel("Y value");
        // Both frames are built after the static axis labels are set.
        EyePlotFrame xyFrame = new EyePlotFrame(xySeriesReal);
        xyFrame.setTitle("Test interpolation routine (Real)");
        xyFrame.setVisible(true);

        //=============================
        xyFrame = new EyePlotFrame(xySeriesImag);
        xyFrame.setTitle("Test interpolation routine (Imag)");
        xyFrame.setVisible(true);

    }
}
//-------------------------------------------------------------------

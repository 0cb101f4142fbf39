/*
 * Extends sampled data below its first x by a least-squares fit to the first fitPoints samples,
 * using an even model a+b*x^2 or an odd model a*x+b*x^3, and defers to an Interpolate object at or
 * above the first x. The two fit methods share firstCoef and secondCoef, so each one clears the
 * other's done flag and calling them alternately refits every time. main reads a Touchstone
 * network, extends the real part of one S-parameter row as even and the imaginary part as odd, and
 * plots both against the data.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;
import com.zaldavio.math.ArrayUtil;

import org.jfree.data.xy.XYSeries;

//===================================================================
public class EvenOddFit {
    private double xs[];
    private double ys[];
    private Interpolate interpolator = null;
    private int fitPoints = 5;
    private double firstCoef = 0.0;;
    private double secondCoef = 0.0;;
    private boolean evenFitDone = false;
    private boolean oddFitDone = false;

    //-------------------------------------------------------------------
    public EvenOddFit() {

    }

    public EvenOddFit(double x[], double y[]){
        // Arrays are cloned, so the caller can reuse them; xs and ys must hold at least fitPoints
        // values for the fits.
        xs = x.clone();
        ys = y.clone();
        interpolator = new Interpolate(xs, ys);
    }

    //-------------------------------------------------------------------
    public final double evenExtrapolate(double x) {
        double y;
        double sumY, sumX2, sumX2Y, sumX4;

        if(!evenFitDone) {
            sumY = sumX2 = sumX2Y = sumX4 = 0.0;
            // Sums for the normal equations of a+b*x^2: [n, sum x^2; sum x^2, sum x^4][a; b] =
            // [sum y; sum x^2 y], solved below by Cramer's rule with determinant r.
            for(int i=0;i<fitPoints;i++){
                sumY += ys[i];
                sumX2 += xs[i]*xs[i];
                sumX2Y += xs[i]*xs[i]*ys[i];
                sumX4 +=Math.pow(xs[i], 4);
            }
            double r = fitPoints * sumX4 - sumX2 * sumX2;
            firstCoef = (sumY*sumX4 -sumX2 * sumX2Y)/r;
            // Data exactly y=1+2x^2 at x=1 to 5 gives firstCoef 1 and secondCoef 2; the model
            // gives f(-x)=f(x).
            secondCoef = (fitPoints * sumX2Y - sumX2*sumY)/r;

            evenFitDone = true;
            oddFitDone = false; // the odd fit shares the coefficients
        }

        // The fit is used only below the first sample, so at xs[0] and beyond the result follows
        // the interpolator.
        if (x < xs[0])
            y = firstCoef + secondCoef * x * x;
        else
            y = interpolator.interpolate(x);

        return(y);
    }

    //-------------------------------------------------------------------
    public final double oddExtrapolate(double x) {
        double y;
        double sumXY, sumX2, sumX4, sumX3Y, sumX6;

        if(!oddFitDone) {
            sumXY = sumX2 = sumX4 = sumX3Y = sumX6 = 0.0;
            // Normal equations of a*x+b*x^3: [sum x^2, sum x^4; sum x^4, sum x^6][a; b] = [sum xy;
            // sum x^3 y]; the model is zero at x=0 and gives f(-x)=-f(x).
            for(int i=0;i<fitPoints;i++){
                sumXY += xs[i]*ys[i];
                sumX2 += xs[i]*xs[i];
                sumX4 += Math.pow(xs[i], 4);
                sumX3Y += Math.pow(xs[i], 3)*ys[i];
                sumX6 +=Math.pow(xs[i], 6);
            }
            double r = sumX2 * sumX6 - sumX4 * sumX4;
            firstCoef = (sumXY*sumX6 -sumX4 * sumX3Y)/r;
            secondCoef = (sumX2 * sumX3Y - sumXY*sumX4)/r;

            oddFitDone = true;
            evenFitDone = false; // the even fit shares the coefficients
        }

        // As in the even case, only x below the first sample uses the fitted polynomial.
        if (x < xs[0])
            y = firstCoef * x + secondCoef * x * x * x;
        else
            y = interpolator.interpolate(x);

        return(y);
    }

    //---------------------------------------------------------------------------
    public static void main(String [] args) {
        String s2PNFile = "D:\\temp\\2P2N.S1";
        int extPoint = 4;

        //-----Read a network from file
        TouchstoneNetwork network = new TouchstoneNetwork();
        network.readTouchstone(s2PNFile);
        //-----Normalize frequency
        network.normalizeFrequencyUnit();

        //-----Get Frequencies
        double xs[] = network.getFrequencies();
        Complex sRow[] = network.getSRow(1);

        //-----Only use the leading data points
        EvenOddFit freal = new EvenOddFit(ArrayUtil.subArray(xs, extPoint),
                     ArrayUtil.subArray(ArrayUtil.getRealPart(sRow), extPoint));

        EvenOddFit fimag = new EvenOddFit(ArrayUtil.subArray(xs, extPoint),
                     ArrayUtil.subArray(ArrayUtil.getImagPart(sRow), extPoint));
        //-----Perform extrapolate
        XYSeries[] xySeries = new XYSeries[4];
        xySeries[0] = new XYSeries("Real function (base)");
        xySeries[1] = new XYSeries("Imag function (base)");
        xySeries[2] = new XYSeries("Real function extrapolated");
        xySeries[3] = new XYSeries("Imag function extrapolated");

        for(int i = 0; i < freal.xs.length; i++){
            xySeries[0].add(freal.xs[i], freal.ys[i]);
            xySeries[1].add(freal.xs[i], fimag.ys[i]);
        }

        // Half the first spacing; e.g. xs 1, 2, 3, 4 give step 0.5 and fitSize floor(4/0.5)+1 = 9
        // points from 0 to 4, of which 0 and 0.5 come from the fits.
        double step = (freal.xs[1] - freal.xs[0]) * 0.5;
        int fitSize = (int)Math.floor(freal.xs[freal.xs.length -1] / step) + 1;
        double xValue = 0.0;
        for(int k=0; k < fitSize; k++){
            xValue = step * k;
            xySeries[2].add(xValue, freal.evenExtrapolate(xValue));
            xySeries[3].add(xValue, fimag.oddExtrapolate(xValue));
        }
        //-----Create a EyePlotFrame
        EyePlotFrame.setXLabel("x");
        EyePlotFrame.setYLabel("y");
        EyePlotFrame xyFrame = new EyePlotFrame(xySeries);
        xyFrame.setTitle("Extrapolation Test");
        xyFrame.setVisible(true);
    }
}
//-------------------------------------------------------------------

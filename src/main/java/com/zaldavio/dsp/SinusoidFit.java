package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;
import com.zaldavio.math.ArrayUtil;

import org.jfree.data.xy.XYSeries;

/**
 * This class is to fit in the sine/cosine function to the data set.
 *
 */
public class SinusoidFit {
    /**
     * While true, every first fit prints its estimates to stdout.
     */
    private boolean debug = true;
    // Use sin function or cosine function to fit the data (on the left hand side).
    private double sinAmplitude; // for a sin function
    // the fitted wave is sin/cos(pi * x / span), so the period is 2 * span
    private double span;
    double offset = 0; // refer to the dc value
    private Interpolate interpolator;
    // it will try different spans in the range [1 - spanRatio, 1 + spanRatio] of the estimated span
    // to find the one which can minimize the difference at the given points
    private double spanRatio = 0.2;
    // total points (centered at initial guess) to try the fitting
    private int fitPoints = 201;

    private double[] xValues; // frequency points
    private double[] yValues; // data values at the frequency points

    /**
     * Only read when useCosine is true; it then replaces the least-squares cosine amplitude.
     */
    double cosAmplitude; // for a cos function
    boolean useCosine = false;

    public final void setOffset(double offset) {
        this.offset = offset;
    }

    public final void setCosAmplitude(double amplitude, boolean use) {
        this.cosAmplitude = amplitude;
        this.useCosine = use;
    }
    /**
     * Both fits write the same span and sinAmplitude fields, so fitting one kind clears the
     * other's flag.
     */
    private boolean sinFitted = false;
    private boolean cosFitted = false;

    public SinusoidFit() {
        // do nothing for now
    }

    /**
     * Initialize by data set.
     */
    public SinusoidFit(double freq[], double value[]) {
        // The arrays are cloned so that later changes to the caller's arrays do not alter the fit.
        // xValues[0] is taken as the lower edge of the data.
        xValues = freq.clone();
        yValues = value.clone();

        interpolator = new Interpolate(xValues, yValues);
    }

    /**
     * Extrapolate a position x using sin function; positions from the first data point on are interpolated.
     */
    public final double sinExtrapolate(double x) {
        // The fit runs only on the first call; later calls reuse span and sinAmplitude. The coarse
        // estimate comes from the largest offset-removed magnitude and the first two crossings of
        // the offset.
        if (!this.sinFitted) {
            int numCrossings = 0;
            double xc1 = 0;
            double xc2 = 0;
            double magnitude = 0;
            // peakPoint stays 10 if no later point beats the first. The debug print and the fit
            // loops index up to it, so the data must hold more points than peakPoint.
            int peakPoint = 10;
            for (int i = 0; i < this.yValues.length; i++) {
                if (i == 0) {
                    magnitude = Math.abs(this.yValues[i] - this.offset);
                } else {
                    // check max magnitude and get its position: N
                    if (magnitude < Math.abs(this.yValues[i] - this.offset)) {
                        magnitude = Math.abs(this.yValues[i] - this.offset);
                        peakPoint = i;
                    }

                    // check zero crossing points of dc offset
                    if ((this.yValues[i] - this.offset) * (this.yValues[i - 1] - this.offset) < 0) {
                        numCrossings++;
                        double temp = zeroCrossing(this.xValues[i - 1], this.yValues[i - 1] - this.offset, this.xValues[i],
                                this.yValues[i] - this.offset);
                        if (numCrossings == 1) {
                            xc1 = temp;
                        } else if (numCrossings == 2) {
                            xc2 = temp;
                            // Stopping here limits the peak search to the points up to the second
                            // crossing.
                            break;
                        }
                    }
                }
            }

            if (this.debug) {
                System.out.println("Crossings of" + this.offset + ": xc1=" + xc1 + ", xc2=" + xc2 + ", magnitude=" + magnitude);
                System.out.println("Nc=" + peakPoint + ", x=" + this.xValues[peakPoint]);
            }

            // fine-tune sin function: try the range [1 - spanRatio, 1 + spanRatio] of the estimated span.
            // Use least square to estimate its magnitude for each span, then pick up the span with the
            // minimum difference between data and fitting curve
            double span = xc2 - xc1;
            double d = 0;
            // The least-squares sums use the first peakPoint samples, with a minimum of 5.
            if (peakPoint < 5) {
                peakPoint = 5;
            } // a point too small to be reliable

            double spanStart = 1.0D - this.spanRatio;

            double minRes = 0;
            for (int i = 0; i < this.fitPoints; i++) {
                // With spanRatio 0.2 and 201 points, testSpan runs from 0.8*span to 1.2*span in
                // steps of 0.002*span. The span is the crossing distance, i.e. half a period of
                // sin(pi*x/span).
                double testSpan = span * spanStart + i * 2.0 * span * this.spanRatio / (this.fitPoints - 1);
                d = this.sineAmplitude(peakPoint, testSpan);
                // The amplitude is least-squares but spans are ranked by the sum of absolute
                // deviations. Because the test is strict, ties keep the smaller span.
                double res = this.sineResidual(peakPoint, d, testSpan);

                if (i == 0) {
                    minRes = res; // init
                    this.span = testSpan;
                    this.sinAmplitude = d;
                } else if (res < minRes) {
                    minRes = res;
                    this.span = testSpan;
                    this.sinAmplitude = d;
                }
            }

            this.sinFitted = true;
            this.cosFitted = false; // the cosine fit shares the amplitude and span

            if (this.debug) {
                System.out.println("Refined span=" + this.span + ", magnitude=" + this.sinAmplitude);
            }
        }

        // The fitted curve has no phase term and equals the offset at x = 0. It is used only below
        // the first data point; from there on the data is interpolated.
        if (x < this.xValues[0]) {
            return this.sinAmplitude * Math.sin(x * Math.PI / this.span) + this.offset;
        } else {
            return this.interpolator.interpolate(x);
        }
    }

    /**
     * Extrapolate a position x using cos function, which starts from the end(x=0);
     * positions from the first data point on are interpolated.
     */
    public final double cosExtrapolate(double x) {
        // Same coarse search as in sinExtrapolate. The refined amplitude is stored in
        // sinAmplitude, which both fits share.
        if (!this.cosFitted) {
            int numCrossings = 0;
            double xc1 = 0;
            double xc2 = 0;
            double magnitude = 0;
            int peakPoint = 10;
            for (int i = 0; i < this.yValues.length; i++) {
                if (i == 0) {
                    magnitude = Math.abs(this.yValues[i] - this.offset);
                } else {
                    // check max magnitude and get its position: N
                    if (magnitude < Math.abs(this.yValues[i] - this.offset)) {
                        magnitude = Math.abs(this.yValues[i] - this.offset);
                        peakPoint = i;
                    }

                    // check zero crossing points
                    if ((this.yValues[i] - this.offset) * (this.yValues[i - 1] - this.offset) < 0) {
                        numCrossings++;
                        double temp = zeroCrossing(this.xValues[i - 1], this.yValues[i - 1] - this.offset, this.xValues[i],
                                this.yValues[i] - this.offset);
                        if (numCrossings == 1) {
                            xc1 = temp;
                        } else if (numCrossings == 2) {
                            xc2 = temp;
                            break;
                        }
                    }
                }
            }

            if (this.debug) {
                System.out.println("Estimated xc1=" + xc1 + ", xc2=" + xc2 + ", magnitude=" + magnitude);
                System.out.println("Nc=" + peakPoint + ", x=" + this.xValues[peakPoint]);
            }

            // fine-tune cos function: try the range [1 - spanRatio, 1 + spanRatio] of the estimated span.
            // Use least square to estimate its magnitude for each span, then pick up the span with the
            // minimum difference between data and fitting curve
            double span = xc2 - xc1;
            double d = 0;
            if (peakPoint < 5) {
                peakPoint = 5;
            } // a point too small to be reliable

            double spanStart = 1.0D - this.spanRatio;

            double minRes = 0;
            for (int i = 0; i < this.fitPoints; i++) {
                double testSpan = span * spanStart + i * 2.0 * span * this.spanRatio / (this.fitPoints - 1);
                d = this.cosineAmplitude(peakPoint, testSpan);
                double res = this.cosineResidual(peakPoint, d, testSpan);

                if (i == 0) {
                    minRes = res; // init
                    this.span = testSpan;
                    this.sinAmplitude = d;
                } else if (res < minRes) {
                    minRes = res;
                    this.span = testSpan;
                    this.sinAmplitude = d;
                }
            }

            this.cosFitted = true;
            this.sinFitted = false; // the sine fit shares the amplitude and span

            if (this.debug) {
                System.out.println("Refined span=" + this.span + ", magnitude=" + this.sinAmplitude);
            }
        }

        if (x < this.xValues[0]) {
            // With useCosine set, the preset cosAmplitude is used as the amplitude, while the span
            // still comes from the sweep above.
            if (this.useCosine) {
                // Use cosine function
                return this.cosAmplitude * Math.cos(x * Math.PI / this.span) + this.offset;
            }
            // use the fitted amplitude
            return this.sinAmplitude * Math.cos(x * Math.PI / this.span) + this.offset;
        } else {
            return this.interpolator.interpolate(x);
        }

    }

    /**
     * Compute the Cosine wave's amplitude by least squares:
     *
     * <pre>
     * After remove DC offset:
     *
     *         Sum(i=0 to N-1) [Y[i] * cos(pi * X[i] / span)]
     *  A =    ----------------------------------------------
     *         Sum(i=0 to N-1) [cos^2(pi * X[i] / span)]
     *
     * Where: Y[i] is the data value at X[i].
     * </pre>
     *
     * If useCosine is set, the preset cosAmplitude less the offset is returned instead.
     */
    private double cosineAmplitude(int numPoints, double span) {
        // numPoints counts leading samples from index 0.
        if (this.useCosine) {
            return this.cosAmplitude - this.offset;
        }

        double a = 0;
        double b = 0;
        for (int i = 0; i < numPoints; i++) {
            double cos = Math.cos(Math.PI * this.xValues[i] / span);
            a += (this.yValues[i] - this.offset) * cos;
            b += cos * cos;
        }

        return a / b;
    }

    /**
     * Compute the differences between the original data set and the fitted cosine wave.
     */
    private double cosineResidual(int numPoints, double magnitude, double span) {
        // Sum of absolute deviations, used only to rank candidate spans.
        double res = 0;
        for (int i = 0; i < numPoints; i++) {
            res += Math.abs(this.yValues[i] - this.offset - magnitude * Math.cos(Math.PI * this.xValues[i] / span));
        }

        return res;
    }

    /**
     * Compute the differences between the original data set and the fitted sine wave.
     */
    private double sineResidual(int numPoints, double magnitude, double span) {
        double res = 0;
        for (int i = 0; i < numPoints; i++) {
            res += Math.abs(this.yValues[i] - this.offset - magnitude * Math.sin(Math.PI * this.xValues[i] / span));
        }

        return res;
    }

    /**
     * Compute the sine wave's amplitude by least squares:
     *
     * <pre>
     * After remove DC offset:
     *
     *         Sum(i=0 to N-1) [Y[i] * sin(pi * X[i] / span)]
     *  A =    ----------------------------------------------
     *         Sum(i=0 to N-1) [sin^2(pi * X[i] / span)]
     *
     * Where: Y[i] is the data value at X[i].
     * </pre>
     */
    private double sineAmplitude(int numPoints, double span) {
        double a = 0;
        double b = 0;
        for (int i = 0; i < numPoints; i++) {
            double sin = Math.sin(Math.PI * this.xValues[i] / span);
            a += (this.yValues[i] - this.offset) * sin;
            b += sin * sin;
        }

        return a / b;
    }

    /**
     * Find out where the line through two points crosses zero
     * <pre>
     * xTarget = x2 - y2 * (x2 - x1) / (y2 - y1)
     *         = x1 - y1 * (x2 - x1) / (y2 - y1)
     * </pre>
     *
     * @param x1 the first point on left hand side
     * @param y1 the y value at first point on left hand side
     * @param x2 the second point on right hand side
     * @param y2 the y value at second point on right hand side
     * @return the zero crossing's xPosition within (x1...x2) range.
     */
    private static double zeroCrossing(double x1, double y1, double x2, double y2) {
        // Callers pass only y values of opposite sign, so y2 - y1 is never zero. For example, (1,
        // 2) and (3, -2) give 1 - 2*2/(-4) = 2.
        return x1 - y1 * (x2 - x1) / (y2 - y1);
    }

    //////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        TouchstoneNetwork network = new TouchstoneNetwork();
        String fileName = "D:\\temp\\LC_Ladder.s2p";

        network.readTouchstone(fileName);
        // normalize the frequency unit
        network.normalizeFrequencyUnit();

        // The first startIndex samples are dropped, so the fit starts at freq[4] and everything
        // below it is extrapolated.
        int startIndex = 4;
        int port = 1; // the port number
        double[] freq = network.getFrequencies(); // the frequency list
        Complex[] S12 = network.getSRow(port);

        // create a SinusoidFit object
        SinusoidFit extender = new SinusoidFit(ArrayUtil.subArray(freq, startIndex),
                ArrayUtil.subArray(ArrayUtil.getRealPart(S12), startIndex));
        SinusoidFit extender2 = new SinusoidFit(ArrayUtil.subArray(freq, startIndex),
                ArrayUtil.subArray(ArrayUtil.getImagPart(S12), startIndex));

        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("Real function (base)");
        series[1] = new XYSeries("Imag function (base)");
        series[2] = new XYSeries("Real function extrapolated");
        series[3] = new XYSeries("Imag function extrapolated");

        // first draw the baseplot
        for (int i = 0; i < extender.xValues.length; i++) {
            double x = extender.xValues[i];
            series[0].add(x, extender.yValues[i]);
            series[1].add(x, extender2.yValues[i]);
        }

        // derive the data from x = 0 up to the last data point
        double spacingInXAxis = 0.5D * (extender.xValues[1] - extender.xValues[0]); // half of the data interval
        double endPlotXAxis = extender.xValues[extender.xValues.length - 1];
        int amount = (int) Math.floor(endPlotXAxis / spacingInXAxis) + 1;
        for (int i = 0; i < amount; i++) {
            double x = i * spacingInXAxis;
            // The real part is extended as an even (cosine) function and the imaginary part as an
            // odd (sine) function, matching the symmetry of a real signal's spectrum about zero
            // frequency.
            series[2].add(x, extender.cosExtrapolate(x));
            series[3].add(x, extender2.sinExtrapolate(x));
        }

        EyePlotFrame.setXLabel("x");
        EyePlotFrame.setYLabel("y");

        EyePlotFrame frame = new EyePlotFrame(series);
        frame.setTitle("Extrapolation Test");
        frame.setVisible(true);
    }
}

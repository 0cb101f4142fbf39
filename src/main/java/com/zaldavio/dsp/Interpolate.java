package com.zaldavio.dsp;

import com.zaldavio.gui.PtPlotFrame;
import com.zaldavio.hifreq.SplineInterpolator;
import com.zaldavio.math.Arithmetic;

import org.jfree.data.xy.XYSeries;

/**
 * Interpolates the data, using various methods.
 */
public class Interpolate {

  /**
   * Small offset that keeps the rational interpolation denominators non-zero
   */
  private double tolerance = 1.0e-25;
  private double[] xs;
  private double[] ys;
  private int numPoints;
  private double correction;
  /**
   * mode is never changed in this class, so the spline branch is always taken inside the data
   * range.
   */
  private int mode = 1;  // 1=spline, otherwise linear

  /**
   * For linear interpolation. -1 means no cached index yet
   */
  private int cachedIndex = -1;
  private int searchWidth = 3;
  private double cachedX = 0d;

  /**
   * Interpolation method.
   * @param xs x-sample points
   * @param ys y-sample points
   */
  public Interpolate(double[] xs, double[] ys) {
    // The arrays are copied, so later changes to the caller's arrays do not affect the
    // interpolation.
    this.xs = xs.clone();
    this.ys = ys.clone();

    // When the lengths differ, numPoints keeps its default 0.
    if (this.xs.length != this.ys.length) {
      System.out.println("x and y arrays have unequal length!");
    }
    else {
      this.numPoints = Math.min(this.xs.length, this.ys.length);
    }
    correction = 0.0d;
    this.cachedIndex = -1;
    this.cachedX = 0.0d;
  }

  /**
   * @param   x        the x value for which an interpolation is sought.
   * @return  Returns  an interpolated value for X.
   */
  public final double interpolate(double x) {

      // within the data range use spline (mode 1) or linear interpolation;
      // below the range use linear interpolation, otherwise the rational
      // function extrapolation
      if ((x >= xs[0]) && (x <= xs[numPoints - 1])) {

          if (mode == 1) {
              // A new spline is built from the whole data set on every call.
              SplineInterpolator interpolator = new SplineInterpolator(xs, ys);
              return interpolator.evaluate(x);
          }
          return linearInterpolate(x);
      } else if (x < xs[0]) {
          // Below the first sample, linearInterpolate returns ys[0], a constant.
          return linearInterpolate(x);
      } else {
              // Above the range, rational function interpolation over all points is used. ns is
              // the 1-based index of the nearest sample.
              int i, m, ns = 1;
              double y, den, w, hh, h, dd;
              double c[];
              double d[];
              c = new double[numPoints + 1];
              d = new double[numPoints + 1];
              // hh starts as the distance to the first point, so ns = 1 unless a closer point is
              // found.
              hh = Math.abs(x - xs[0]);
              // check if this is exactly a match

              for (i = 1; i <= numPoints; i++) {
                  h = Math.abs(x - xs[i - 1]);
                  // An exact hit on a sample returns it unchanged and resets correction.
                  if (h == 0.0e0) {
                      y = ys[i - 1];
                      correction = 0.0d;
                      return y;
                  } else if (h < hh) {
                      ns = i;
                      hh = h;
                  }
                  c[i] = ys[i - 1];
                  d[i] = ys[i - 1] + tolerance;
              }

              // The estimate starts from the nearest sample. ns then becomes a 0-based pointer
              // into the c/d tableau.
              y = ys[ns - 1];
              ns--;
              // Each pass m adds one more point to the rational fit, giving numPoints-1
              // corrections in total.
              for (m = 1; m < numPoints; m++) {
                  for (i = 1; i <= numPoints - m; i++) {
                      w = c[i + 1] - d[i];
                      h = xs[i + m - 1] - x;
                      hh = (xs[i - 1] - x) * d[i] / h;
                      den = hh - c[i + 1];
                      // A zero denominator ends the update and returns the estimate reached so
                      // far.
                      if (den == 0.0) {
                          System.out.println("Error in routine ratint");
                          return y;
                      }
                      dd = w / den;
                      d[i] = c[i + 1] * dd;
                      c[i] = hh * dd;
                  }
                  // Taking c (up) or d (down) keeps the correction path centred on the nearest
                  // point. The last correction is left in the field as an error estimate.
                  if (2 * ns < numPoints - m) {
                      correction = c[ns + 1];
                  } else {
                      correction = d[ns];
                      ns--;
                  }
                  y = y + correction;
              }
              return y;
      }
  }


  /**
   * Assumes uniform spacing taken from the first two samples, so at least two points are needed.
   * Every sample contributes ys[i] * sinc((x - xs[i]) / spacing).
   */
  public final double sincInterpolate(double x, int scaleX) {

      double spacingX = xs[1] - xs[0];

      double interp = 0.0;
      for (int i = 0; i < xs.length; i++)
      {
          double t = (x - xs[i]) / spacingX;
          interp = interp + ys[i] * Arithmetic.sinc(t);
      }
      return interp;
  }

  private double linearInterpolate(double x) {

      //  (1) x is less than first point.  Return first point.
	  //	(2) x is greater than last point.  Return last point.
      if (x <= xs[0]) {
          return ys[0];
      }
      else if (x >= xs[numPoints - 1]) {
          return ys[numPoints - 1];
      }

      //    Search the neighborhood of previous call if cachedIndex != -1
	  // Find two successive points, x1 and x2, that bracket the
	  // requested point x --- x1<x<x2.
      int lower = -1;
      int upper = this.numPoints;

      // Guesses the new index by scaling the previous one by the ratio of distances from xs[0].
      // For example, cachedIndex 10 at cachedX 2 with xs[0] = 0 and x = 3 gives fraction 1.5, newc
      // 15, and a search window of 12 to 18.
      if (this.cachedIndex >= 0) {
        double fraction = 1 + ((x - cachedX) / (cachedX - xs[0]));
        int newc = (int) (cachedIndex * fraction);
        lower = newc-searchWidth;
        upper = newc+searchWidth;
  	  }

      //  Do a binary search to find the right neighborhood.
      boolean increase = (xs[numPoints - 1] >= xs[0]);
      int center;   // Use the normal algorithm.
      // Invariant: x lies between xs[lower] and xs[upper]. The loop stops when the two are
      // adjacent.
      while (upper - lower > 1) {
        center = (upper + lower) / 2;  // Compute a midpoint,
        if ((x >= xs[center]) == increase) {
          lower = center;
        } else {
          upper = center;
	    }
	  }
      // Stored so the next call can start its search near this index.
      this.cachedIndex = lower;
      this.cachedX = x;
      // Interpolate between to suggest value
      return ys[lower] + (x - xs[lower]) * (ys[lower+1] - ys[lower]) / (xs[lower+1] - xs[lower]);
  }

  public static void main(String args[]) {

    // build the original data
    XYSeries originalData = new XYSeries("Original Data");
    XYSeries sincInterpolateData= new XYSeries("Sinc Interpolate");
    XYSeries customInterpolate = new XYSeries("Linear/Spline/Pade Interpolate");

    // Samples cover [0, 5π), but queries run to 5.25π, so the last queries fall past the final
    // sample and take the extrapolation branch.
    int numPoints = 120;
    double[] x = new double[numPoints];
    double[] y = new double[numPoints];

    for (int i=0; i<numPoints; i++) {
      x[i] = (i/ (double) numPoints)*Math.PI*5.0;
      y[i] = Math.sin(x[i]) +1.5*Math.sin(2*x[i]);
      originalData.add(x[i],y[i]);
    }

    Interpolate interpolate = new Interpolate(x,y);
    // build the interpolated data
    numPoints = 500;
    double[] xInterpolate = new double[numPoints];
    double[] yInterpolate = new double[numPoints];
    double[] xInterpolate2 = new double[numPoints];
    double[] yInterpolate2 = new double[numPoints];
    for (int i=0; i<numPoints; i++) {
      xInterpolate[i] = (i/ (double) numPoints)*Math.PI*5.25;
      yInterpolate[i] = interpolate.sincInterpolate(xInterpolate[i], 3);
      xInterpolate2[i] = (i/ (double) numPoints)*Math.PI*5.25;
      yInterpolate2[i] = interpolate.interpolate(xInterpolate2[i]);
      sincInterpolateData.add(xInterpolate[i],yInterpolate[i]);
      customInterpolate.add(xInterpolate2[i],yInterpolate2[i]);
    }

    PtPlotFrame.setDefaultXLabel("X value");
    PtPlotFrame.setDefaultYLabel("Y value");
    PtPlotFrame frame = new PtPlotFrame(new XYSeries[]{originalData,sincInterpolateData,customInterpolate});
    frame.setTitle("Test interpolation routine");
    frame.setVisible(true);

  }
}

package com.zaldavio.dsp;

import com.zaldavio.gui.PtPlotFrame;

import org.jfree.data.xy.XYSeries;

/**
 * Interpolates the data, using Pade Extrapolation.
 */
public class PadeInterp {

  /**
   * Small offset that keeps the rational interpolation denominators non-zero
   */
  private double tolerance = 1.0e-25;
  private double[] xs;
  private double[] ys;
  private int numPoints;
  private double correction;

  /**
   * Interpolation method.
   * @param xs x-sample points
   * @param ys y-sample points
   */
  public PadeInterp(double[] xs, double[] ys) {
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
    correction = 0.0;
  }

  /**
   * @param   x        the x value for which an interpolation is sought.
   * @return  Returns  an interpolated value for X.
   */
  public final double padeInterpolate(double x) {
    int i, m, ns = 1;
    double y, den, w, hh, h, dd;
    double c[], d[];

    c = new double[numPoints + 1];
    d = new double[numPoints + 1];
    // hh starts as the distance to the first point, so ns = 1 unless a closer point is found. ns
    // is the 1-based index of the nearest sample.
    hh = Math.abs(x - xs[0]);
    // check if this is exactly a match

    for (i = 1; i <= numPoints; i++) {
      h = Math.abs(x - xs[i-1]);
      // An exact hit on a sample returns it unchanged and resets correction.
      if (h == 0.0e0) {
        y = ys[i-1];
        correction = 0.0;
        return y;
      } else if (h < hh) {
        ns=i;
        hh=h;
      }
      c[i]=ys[i-1];
      d[i]=ys[i-1]+tolerance;
    }

    // The estimate starts from the nearest sample. ns then becomes a 0-based pointer into the c/d
    // tableau.
    y=ys[ns-1];
    ns--;
    for (m = 1; m < numPoints; m++) {
      for (i = 1; i<=numPoints-m; i++) {
        w=c[i+1]-d[i];
        h=xs[i+m-1]-x;
        hh=(xs[i-1]-x)*d[i]/h;
        den=hh-c[i+1];
        // A zero denominator ends the update and returns the estimate reached so far.
        if (den==0.0) {
          System.out.println("Error in routine ratint");
          return y;
        }
        dd=w/den;
        d[i]=c[i+1]*dd;
        c[i]=hh*dd;
      }
      // Taking c (up) or d (down) keeps the path centred on the nearest point.
      if (2*ns < numPoints-m)
        correction=c[ns+1];
      else {
        correction=d[ns];
        ns--;
      }
      y+=correction;
    }
    return y;
  }

  public static void main(String args[]) {

    // build the original data
    XYSeries originalData = new XYSeries("Original Data");
    XYSeries interpolatedData= new XYSeries("Interpolated Data");

    int numPoints = 120;
    double[] x = new double[numPoints];
    double[] y = new double[numPoints];

    for (int i=0; i<numPoints; i++) {
      x[i] = (i/ (double) numPoints)*Math.PI;
      y[i] = Math.sin(x[i]) +1.5*Math.sin(2*x[i]);
      originalData.add(x[i],y[i]);
    }

    PadeInterp interpolate = new PadeInterp(x,y);
    // build the interpolated data
    numPoints = 150;
    double[] xInterpolate = new double[numPoints];
    double[] yInterpolate = new double[numPoints];
    for (int i=0; i<numPoints; i++) {
      // The largest query is 149/120 * 1.1π ≈ 1.37π, well past the last sample near π, so most of
      // the tail is extrapolated.
      xInterpolate[i] = (i/ 120.0)*Math.PI*1.1;
      yInterpolate[i] = interpolate.padeInterpolate(xInterpolate[i]);
      interpolatedData.add(xInterpolate[i],yInterpolate[i]);
    }

    PtPlotFrame frame = new PtPlotFrame(new XYSeries[]{originalData,interpolatedData});
    frame.setTitle("Test interpolation routine");
    frame.setVisible(true);

  }
}

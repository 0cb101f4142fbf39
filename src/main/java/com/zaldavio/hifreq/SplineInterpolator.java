/*
 * Fits a cubic spline through copies of the points, with zero second derivative at both ends. It
 * then evaluates the spline by bisecting to the knot interval around x and blending that
 * interval's end values with the stored second derivatives.
 */
package com.zaldavio.hifreq;

/**
 * A natural cubic spline through the points (xs, ys), xs ascending.
 */
public class SplineInterpolator {
  private double[] xs;
  private double[] ys;
  private double[] second;   // second derivatives at the knots

  public SplineInterpolator(double[] xs, double[] ys) {
    this.xs = xs.clone();
    this.ys = ys.clone();
    int n = xs.length;
    second = new double[n];
    double[] u = new double[n];
    // Forward sweep of the tridiagonal system: second temporarily holds the elimination factors
    // and u the reduced right-hand sides, while index 0 of both stays zero for the natural end.
    for (int i = 1; i < n - 1; i++) {
      double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
      double p = sig * second[i - 1] + 2.0;
      second[i] = (sig - 1.0) / p;
      u[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
      u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
    }
    second[n - 1] = 0.0;
    for (int k = n - 2; k >= 0; k--)
      second[k] = second[k] * second[k + 1] + u[k];
  }

  public final double evaluate(double x) {
    int lo = 0, hi = xs.length - 1;
    while (hi - lo > 1) {
      int mid = (hi + lo) >> 1;
      if (xs[mid] > x) hi = mid;
      else lo = mid;
    }
    double h = xs[hi] - xs[lo];
    double a = (xs[hi] - x) / h, b = (x - xs[lo]) / h;
    return a * ys[lo] + b * ys[hi]
        + ((a * a * a - a) * second[lo] + (b * b * b - b) * second[hi]) * (h * h) / 6.0;
  }
}

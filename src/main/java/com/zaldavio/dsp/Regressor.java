package com.zaldavio.dsp;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.QRDecomposition;
import cern.colt.matrix.linalg.SingularValueDecomposition;

/**
 * Least-squares curve fitting of data points to polynomials.
 */
public class Regressor {

  /**
   * Codes of the regression terms
   */
  private int[] exponents;
  private double[] x;
  private double[] y;
  private int skip;

  /**
   * Coefficients for the fit.
   */
  private double[] coefficients;

  /**
   * Residues
   */
  private double[] residuals;

  /**
   * Values of y at or below this magnitude are left out of the error norm
   */
  private static double tiny=1e-31;

  /**
   * This static switch applies to every later fit: 1 selects total least squares, any other value
   * selects QR.
   */
  private static int useTotalLeastSquares=0;


  /**
   * Default regression constructor.
   */
  public Regressor () {}

  /**
   * Construct a regressor to fit a set of data
   * <i>y<sub>i</sub></i> as a function of another set of data
   * <i>x<sub>i</sub></i>.  No data points are skipped.
   *
   * @param exponents     the array of codes for each term
   * @param x             the independent variable
   * @param y             the dependent variable
   */
  private Regressor( int[] exponents, double[] x, double[] y) {

    // skip keeps its default 0 here, so every point enters the fit.
    this.exponents = exponents.clone();
    this.x = x.clone();
    this.y = y.clone();

    fit();
  }

  /**
   * Construct a regressor to fit a set of data
   * <i>y<sub>i</sub></i> as a function of another set of data
   * <i>x<sub>i</sub></i>.  The regression always skips the first
   * 2 data points.
   *
   * @param exponents     the array of codes for the terms besides the constant one:
   *                      1..4 powers of x, -1 for 1/x, 10 for sqrt, 20..23 for
   *                      sin, cos, tan, cot, 25 for exp, 30/31 for sinh/cosh and
   *                      values above 100 for x^(code-100).
   * @param x             the independent variable
   * @param y             the dependent variable
   * @param skip          not used
   */
  public Regressor( int[] exponents, double[] x, double[] y, int skip) {

      // Null exponents are allowed here; fit then returns just the mean.
      if (exponents == null)
        this.exponents = null;
      else
        this.exponents = exponents.clone();
      this.x = x.clone();
      this.y = y.clone();
      // skip the first 2 entries
      this.skip = 2;
    // Must run after skip is set, because fit reads it.
    fit();
  }

  /**
   * Fits the regressor to x and y values given via constructor.
   */
  private void fit() {

    // Fits only a constant, the mean of y[skip..]. If x.length equals skip, num is 0 and the mean
    // is 0.0/0, which is NaN.
    if ((exponents == null) || (exponents.length == 0)) {
      // no terms: fit the mean value
      coefficients = new double[1];
      double avg = 0.0d;
      int num = x.length - skip;
      for (int i = 0; i < num ; i++) {
        avg = avg + y[i+skip];
      }
      coefficients[0] = avg / num;

      // log of residuals for outliner checks
      residuals=new double[num];
      for (int i=0; i<num; i++) {
        residuals[i] = (y[i+skip]-coefficients[0]);
      }
    } else {
      int ncols = exponents.length;
      int nrows = x.length - skip;
      // Column 0 is the constant term, and each code adds one column. For example, {1, 2} gives
      // columns 1, x, x². A code 100 or below that is not listed leaves its column at 0.
      DoubleMatrix2D A = new DenseDoubleMatrix2D(nrows, ncols+1);
      DoubleMatrix2D b = new DenseDoubleMatrix2D(nrows, 1);

      for(int r=0; r<nrows; r++) {
        double val;
        b.setQuick(r,0,y[r+skip]);
        for(int p=0; p<ncols+1; p++) {
          if (p==0) A.setQuick(r,p,1.0d);
          else {
            val=0.0d;
            int p2 = exponents[p-1];
            double xx=x[r+skip];
            switch (p2) {
              case  1: val=xx;       break;
              case  2: val=xx*xx;    break;
              case  3: val=xx*xx*xx; break;
              case  4: double xx2 = xx*xx; val=xx2*xx2; break;
              // Code -1 at x = 0 gives infinity, and code 10 at negative x gives NaN.
              case -1: val=1.0d/xx;  break;
              case 10: val=Math.sqrt(xx); break;
              case 20: val=Math.sin(xx); break;
              case 21: val=Math.cos(xx); break;
              case 22: val=Math.tan(xx); break;
              case 23: val=1.0d/Math.tan(xx); break;
              case 25: val=Math.exp(xx); break;
              case 30: val=Math.sinh(xx); break;
              case 31: val=Math.cosh(xx); break;
              default:
                if (p2>100) {
                  // x^n for codes above 100
                  val=Math.pow(xx,p2-100);
                }
            }
            A.setQuick(r,p,val);
          }
        }
      }

      DoubleFactory2D F2d = DoubleFactory2D.dense;

      // The solution is the last column of V from the SVD of [A, b], scaled so that b's entry
      // becomes -1. It yields ncols+1 coefficients, matching A's columns.
      if ( useTotalLeastSquares == 1 ) {
        // total least squares from the SVD of [A, b]
      DoubleMatrix2D X = F2d.appendColumns(A,b);

      SingularValueDecomposition svd = new SingularValueDecomposition(X);
      DoubleMatrix2D V=svd.getV();
      int vcols = V.columns();
      coefficients = new double[vcols-1];
      for(int p=0; p<coefficients.length; p++) {
        coefficients[p] = -( V.get(p,vcols-1) / V.get(vcols-1,vcols-1) );
      }
      } else {
      // Least-squares solve of A c = b. This needs at least as many rows as columns.
      QRDecomposition qr = new QRDecomposition(A);
           DoubleMatrix2D c = qr.solve(b);
           coefficients = new double[c.rows()];
      for(int p=0; p<coefficients.length; p++) {
        coefficients[p] = c.get(p,0);
      }
      }

      // log of residuals for outliner checks
      residuals=new double[nrows];
      // Residuals are b - A·c, in the same row order as A, offset by skip from the input arrays.
      for (int r=0; r<nrows; r++) {
        double yFit = 0.0d;
      for(int p=0; p<coefficients.length; p++) {
        yFit += coefficients[p] * A.get(r,p);
      }
        residuals[r] = (b.get(r,0)-yFit);
      }
    }
  }

  /**
   * Returns the Coefficients.
   */
  public final double[] getCoefficients() {
    return coefficients;
  }

  /**
   * Calculate the 2nd-order error norm
   */
  private double errorNorm() {
    double val = 0.0d;
    int n=0;
    // Relative error: sqrt(sum((r/y)²)) / n, taken only over points with |y| > tiny. If no point
    // counts, the result is 0.0/0, which is NaN.
    for (int i=0; i<residuals.length; i++) {
      if ( Math.abs(y[i]) > tiny ) {
        n++;
        val = val + (residuals[i]/y[i])*(residuals[i]/y[i]);
      }
    }
    val = Math.sqrt(val);
    return val/n;
  }


  /**
   * Test main
   */
  private static void runDemo() {
    // 60 points with x from 0 to 11.8 on the quadratic 1.2 + 2.5x + 8x², plus a perturbation of at
    // most 0.002. The coefficients should come out near 1.2, 2.5 and 8.0.
    int N = 60;
    double[] x = new double[N];
    double[] y = new double[N];

    for (int i=0; i<N; i++) {
      x[i] = 0.2*i;
      y[i] = 1.2+2.5*x[i]+8.0*x[i]*x[i]+0.002*Math.sin(i/(double)N);
    }

    // exponents for x and x^2
    int[] exponents = { 1, 2};

    Regressor reg = new Regressor(exponents, x, y);
    double[] cs = reg.getCoefficients();

    for(int i=0; i<cs.length; i++) {
      System.out.println("c["+i+"]="+cs[i]);
    }

    System.out.println("Error norm="+reg.errorNorm());
  }

  /**
   * Runs the demo fit of 1.2+2.5*x+8.0*x^2 with a small perturbation,
   * first with the QR method and then with total least squares.
   */
  public static void main(String args[]) {
  
    // The flag is static and is read inside fit, so it must be set before each demo constructs its
    // Regressor.
    useTotalLeastSquares=0;
    System.out.println("Using QR method");
    runDemo();

    useTotalLeastSquares=1;
    System.out.println("========================");
    System.out.println("\n\nUsing TLS method");
    runDemo();
  }
}

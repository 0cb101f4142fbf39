package com.zaldavio.hifreq;

import Jampack.Eig;
import Jampack.Inv;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.Regressor;

/**
 * Extracts per-unit-length R, L, G and C matrices of coupled transmission lines
 * from a touchstone file and fits the models
 * <code>R0 + Rs*sqrt(f)</code>, <code>L0</code>, <code>G0 + Gd*f</code> and
 * <code>C0</code> to them.
 *
 * <p>
 * The line length defaults to <code>0.0254</code> m (1 inch).
 * </p>
 */
public final class LineParameterExtractor {
  static {
    new Complex(1.0);
  }

  private double lineLength = 0.0254; // by default: 1.0 inch (in MKS)

  private double[] frequencies;

  private double[][] resistances; // n-sq matrix over index of frequency
  private double[][] inductances; // n-sq matrix over index of frequency
  private double[][] conductances; // n-sq matrix over index of frequency
  private double[][] capacitances; // n-sq matrix over index of frequency

  private double[] r0Values;
  private double[] rsValues;
  private double[] l0Values;
  private double[] g0Values;
  private double[] gdValues;
  private double[] c0Values;

  private int numLines;

  // portOrder = 0, 1, 2, ... - portwise indexing
  //             0, 2, 4, ... - linewise indexing
  // Linewise if the real part of S[1][0] exceeds 0.5, portwise if that of
  // S[numLines][0] does.
  private int[] portOrder;

  /**
   * Prints intermediate results every 50 frequency points.
   */
  private boolean verbose = true;

  /**
   * Creates an extractor without any data.
   */
  public LineParameterExtractor() { // convenience ctor
  }

  /**
   * Reads the touchstone file, computes the R, L, G and C matrices at each
   * frequency and fits <code>R0,Rs</code>, <code>L0</code>,
   * <code>G0,Gd</code> and <code>C0</code> for each matrix element.
   *
   * @param lineLength_mil the length of the line described by the file
   * @param touchstoneFile *.s2p or *.s4p file name
   */
  public LineParameterExtractor(final double lineLength_mil, final String touchstoneFile) {
    // 1 mil is 2.54e-5 m, so 1000 mil gives 0.0254 m.
    this.lineLength = lineLength_mil * 2.54e-5;  // in m
    System.out.println("line length = " + lineLength);
    final TouchstoneNetwork network = new TouchstoneNetwork();
    // Only the character after the last '.' is checked, so "a.s4p" and "a.ts" both pass. A name
    // without a dot is judged by its first character.
    final char c = touchstoneFile.charAt(touchstoneFile.lastIndexOf('.') + 1);
    if (c == 's' || c == 'S' || c == 't' || c == 'T') {
      network.readTouchstone(touchstoneFile);
    } else {
      System.out.println("Is file format touchstone *.s*p?");
      System.out.println("Quitting ...");
      System.exit(1);
    }

    final int ports = network.portCount;
    // Each line needs a near-end and a far-end port, so an odd count cannot be split into lines.
    if (ports % 2 == 1) {
      System.out.println("Number of ports is NOT even.");
      System.out.println("Quitting ...");
      System.exit(1);
    }
    System.out.println("Number of ports: " + ports);
    this.numLines = ports / 2;

    final Complex[][] s = network.sParams;
    // Only the first frequency point is used. A real part above 0.5 means port 0 transmits mostly
    // to port 1 (linewise) or to port numLines (portwise). The linewise test runs first.
    if (s[1][0].real() > 0.5) { // rough check of port connectivity
      System.out.println("Linewise indexing detected.");
      this.portOrder = linewiseIndices(ports);
    } else if (s[numLines][0].real() > 0.5) {
      System.out.println("Portwise indexing detected.");
      this.portOrder = portwiseIndices(ports);
    } else {
      System.out.println("It is not sure if the ports are indexed");
      System.out.println("   either portwise or linewise.");
      System.out.println("Quitting ...");
      System.exit(1);
    }

    // zParams is only read after this conversion.
    network.sToZ();
    final Complex[][] z = network.zParams;

    this.frequencies = network.getFrequenciesHz();
    final int n = frequencies.length;
    // Row i*numLines+j holds matrix element (i, j), and the column is the frequency index.
    this.resistances = new double[numLines * numLines][n];
    this.inductances = new double[numLines * numLines][n];
    this.conductances = new double[numLines * numLines][n];
    this.capacitances = new double[numLines * numLines][n];

    try {
      // All indices below start at 0.
      if (Parameters.getBaseIndex() != 0) {
        Parameters.setBaseIndex(0);
      }

      new Z();
      new Z();
      new Z();
      new Z();
      new Z();
      new Z();
      final Z zs = new Z();
      Z zc = new Z();

      new Complex();
      new Complex();

      /*
       * temporary mats for eigen-computation
       */
      final Zmat z11Mat = new Zmat(numLines, numLines); // Z11 = Z22 port-wise
      final Zmat z12Mat = new Zmat(numLines, numLines); // Z12 = Z21 port-wise
      new Zmat(numLines, numLines);
      new Zmat(numLines, numLines);

      // imaginary parts of the modal gammas at the two previous frequencies
      final double[] x = new double[numLines];
      final double[] y = new double[numLines];

      for (int n1 = 0; n1 < n; n1++) {
        final double theta = 2.0 * Math.PI * frequencies[n1];
        for (int i = 0; i < numLines; i++) {
          for (int j = 0; j < numLines; j++) {
            // Z is flattened as row*ports+col. Z11 pairs the near ends of lines i and j, and Z12
            // pairs the near end of i with the far end of j. For example, with numLines=2 and
            // linewise order [0,2,1,3], i=0 and j=1 give z11 index 2 and z21 index 3.
            final int z11 = portOrder[i] * ports
              + portOrder[j];
            z11Mat.put(i, j, new Z(z[z11][n1].real(), z[z11][n1].imag()));
            final int z21 = portOrder[i] * ports
              + portOrder[j + numLines];
            z12Mat.put(i, j, new Z(z[z21][n1].real(), z[z21][n1].imag()));
          }
        }

        // For a uniform line Z11 = Zc coth(gamma l) and Z12 = Zc csch(gamma l). The eigenvalues of
        // inv(Z12)*Z11 are therefore cosh(gamma_j l), and X holds the modal vectors.
        final Eig eig = new Eig(Times.o(Inv.o(z12Mat), z11Mat));
        final Zdiagmat gammas = eig.D;
        final Zmat v = eig.X;

        final Zmat mat = Inv.o(v);
        final Zdiagmat gamM = new Zdiagmat(numLines); // gamma matrix
        final Zdiagmat zc1b = new Zdiagmat(numLines);
        for (int i = 0; i < numLines; i++) {
          final Z lambda_j = gammas.get(i);
          new Complex(lambda_j.re, lambda_j.im);
          final Z lambda = lambda_j;
          // gamma_j = log(lambda + sqrt(lambda^2 - 1)) / lineLength
          final Z zr = new Z();
          final Z zi = new Z();
          final Z zj = new Z();
          final Z zk = new Z();
          final Z zm = new Z();
          zr.Times(lambda, lambda);
          zi.Minus(zr, Z.ONE);
          zj.Sqrt(zi);
          zk.Plus(lambda, zj);
          zm.Minus(lambda, zj);
          // lambda - sqrt(lambda^2 - 1) is the reciprocal of lambda + sqrt(lambda^2 - 1). The
          // candidate whose real part is non-negative is passed on.
          final Z zl = (zk.re >= 0.0) ? principalSqrt(zk) : principalSqrt(zm);
          zs.Times(1.0 / lineLength, zl);
          gamM.put(i, zs);
          // zc1b holds sqrt(lambda^2 - 1), i.e. sinh(gamma_j l), negated when Re(lambda) is
          // negative.
          zl.Times(lambda_j, lambda_j);
          zs.Minus(zl, Z.ONE);
          zc.Sqrt(zs);
          if (lambda_j.re < 0.0) {
            zc = new Z(-zc.re, -zc.im);
          }
          zc1b.put(i, zc);
        }

        if (verbose && (n1 % 50) == 0) {
          System.out.println("* * * * * * * * * *");
          System.out.println("n=" + n1 + ", f=" + frequencies[n1]);
        }

        // The first two frequencies are stored unchanged and seed the extrapolation for later
        // points.
        if (n1 == 0) {
          for (int i = 0; i < numLines; i++) {
            x[i] = gamM.get(i).im;
            if (verbose && (n1 % 50) == 0) {
              System.out.println("b0[" + i + "]: " + x[i]);
            }
          }
        } else if (n1 == 1) {
          for (int i = 0; i < numLines; i++) {
            y[i] = gamM.get(i).im;
            if (verbose && (n1 % 50) == 0) {
              System.out.println("b1[" + i + "]: " + y[i]);
            }
          }
        } else {
          for (int k = 0; k < numLines; k++) {
            // Goal: continuous phase; shift by multiples of 2*pi/lineLength towards
            // the value extrapolated linearly from the two previous frequencies
            final double alph = gamM.get(k).re;
            final double beta = gamM.get(k).im;
            // This shifts beta by a whole number of 2*pi/lineLength. Example: l=0.0254 gives a
            // step of 247.4 rad/m. With x=100, y=200 and equal frequency steps the prediction is
            // 300. Then beta=60 gives (240/247.4)+0.5 = 1.47, which truncates to 1, so gcorr =
            // 307.4. Consecutive frequencies must differ, or the ratio divides by zero.
            final double gcorr = beta + 2.0 * Math.PI * (int) ((y[k] - beta
              + (y[k] - x[k]) * (frequencies[n1] - frequencies[n1 - 1]) / (frequencies[n1 - 1] - frequencies[n1 - 2]))
              * lineLength / 2.0 / Math.PI + 0.5) / lineLength;
            gamM.put(k, new Z(alph, gcorr));

            x[k] = y[k];
            y[k] = gcorr;
          }
        }

        // This maps the modal gammas back to the conductor basis with V and inv(V).
        final Zmat gam = Times.o(Times.o(v, gamM), mat);
        // Z12 * sinh(gamma l) = Zc csch(gamma l) sinh(gamma l) leaves Zc.
        final Zmat zc1 = Times.o(z12Mat, Times.o(Times.o(v, zc1b), mat)); // characteristic impedance
        final Zmat zPerLength = Times.o(zc1, gam); // R + jwL
        final Zmat yPerLength = Times.o(gam, Inv.o(zc1)); // G + jwC

        for (int i = 0; i < numLines; i++) {
          for (int j = 0; j < numLines; j++) {
            resistances[i * numLines + j][n1] = zPerLength.get(i, j).re;
            // L and C divide by 2*pi*f, so a 0 Hz point gives non-finite values.
            inductances[i * numLines + j][n1] = zPerLength.get(i, j).im / theta;
            conductances[i * numLines + j][n1] = yPerLength.get(i, j).re;
            capacitances[i * numLines + j][n1] = yPerLength.get(i, j).im / theta;
          }
        }

        if (verbose && (n1 % 50) == 0) {
          System.out.println("gamma_m=" + formatDiagonal(gamM));
          System.out.println("gamma=" + formatMatrix(gam));
          System.out.println("Zc=" + formatMatrix(zc1));
          printMatrices(n1);
        }
      }// end freq loop

      this.r0Values = new double[resistances.length];
      this.rsValues = new double[resistances.length];

      this.l0Values = new double[resistances.length];

      this.g0Values = new double[resistances.length];
      this.gdValues = new double[resistances.length];

      this.c0Values = new double[resistances.length];

      // Each of the numLines^2 matrix elements is fitted separately over all frequencies.
      for (int i = 0; i < resistances.length; i++) {
        System.out.println("+ + + i = " + i + " + + +");

        int[] inclusionFlags = new int[] { 10 };
        Regressor r = new Regressor(inclusionFlags, frequencies, resistances[i], 2);
        r0Values[i] = r.getCoefficients()[0];
        rsValues[i] = r.getCoefficients()[1];
        System.out.println("  R0[" + i + "]=" + r0Values[i]);
        System.out.println("  Rs[" + i + "]=" + rsValues[i]);

        r = new Regressor(null, frequencies, inductances[i], 2);
        l0Values[i] = r.getCoefficients()[0];
        System.out.println("  L0[" + i + "]=" + l0Values[i]);

        inclusionFlags = new int[] { 1 };
        r = new Regressor(inclusionFlags, frequencies, conductances[i], 2);
        g0Values[i] = r.getCoefficients()[0];
        gdValues[i] = r.getCoefficients()[1];
        System.out.println("  G0[" + i + "]=" + g0Values[i]);
        System.out.println("  Gd[" + i + "]=" + gdValues[i]);

        r = new Regressor(null, frequencies, capacitances[i], 2);
        c0Values[i] = r.getCoefficients()[0];
        System.out.println("  C0[" + i + "]=" + c0Values[i]);
      }

    } catch (final Exception ex) {
      // Any failure is only printed. The constructor still returns, and arrays not reached stay
      // null.
      System.out.println("Error: " + ex.toString());
    }
  }

  /**
   * Identity order, e.g. 4 ports give [0,1,2,3]: ports 0..numLines-1 are near ends and the rest
   * are far ends.
   */
  private static int[] portwiseIndices(final int ports) {
    final int[] idxs = new int[ports];

    for (int i = 0; i < ports; i++) {
      idxs[i] = i;
    }

    return idxs;
  }

  /**
   * The near end of line i is port 2i and the far end is 2i+1. For example, 4 ports give
   * [0,2,1,3].
   */
  private static int[] linewiseIndices(final int ports) {
    final int m = ports / 2;
    final int[] idxs = new int[ports];

    for (int i = 0; i < ports; i++) {
      if (i < m) {
        idxs[i] = i << 1;
      } else {
        idxs[i] = (i - m) * 2 + 1;
      }
    }
    return idxs;
  }

  /**
   * Formats a <code>Z</code> object to be printed to console.
   * 
   * @param z a <code>Z</code> object
   */
  private static String formatComplex(final Z z) {
    return "(" + z.re + "," + z.im + ")";
  }

  /**
   * Formats a <code>Zmat</code> to be printed to console.
   * 
   * @param z a <code>Zmat</code> object
   */
  private String formatMatrix(final Zmat z) {
    final StringBuffer sb = new StringBuffer();
    final int m = z.nr;
    final int n = z.nc;
    sb.append("[\n");
    for (int i = 0; i < m; i++) {
      sb.append("[");
      for (int j = 0; j < n; j++) {
        sb.append(formatComplex(z.get(i, j)));
        if (j < n - 1) {
          sb.append(",");
        }
      }
      sb.append("]\n");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Format a <code>Zdiagmat</code> to be printed to console.
   * 
   * @param z a <code>Zdiagmat</code> object
   * @return a formatted string
   */
  private String formatDiagonal(final Zdiagmat z) {
    final StringBuffer sb = new StringBuffer();
    final int n = z.n;
    for (int i = 0; i < n; i++) {
      sb.append(i + ": ");
      sb.append(formatComplex(z.get(i)));
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * This prints row-major element i*numLines+j at frequency index n1 for each of R, L, G and C.
   */
  private void printMatrices(final int n1) {
    System.out.println("Rmat:");
    for (int i = 0; i < numLines; i++) {
      System.out.print("[");
      for (int j = 0; j < numLines; j++) {
        System.out.print(resistances[i * numLines + j][n1]);
        if (j < numLines - 1) {
          System.out.print(", ");
        }
      }
      System.out.println("]");
    }
    System.out.println("Lmat:");
    for (int i = 0; i < numLines; i++) {
      System.out.print("[");
      for (int j = 0; j < numLines; j++) {
        System.out.print(inductances[i * numLines + j][n1]);
        if (j < numLines - 1) {
          System.out.print(", ");
        }
      }
      System.out.println("]");
    }
    System.out.println("Gmat:");
    for (int i = 0; i < numLines; i++) {
      System.out.print("[");
      for (int j = 0; j < numLines; j++) {
        System.out.print(conductances[i * numLines + j][n1]);
        if (j < numLines - 1) {
          System.out.print(", ");
        }
      }
      System.out.println("]");
    }
    System.out.println("Cmat:");
    for (int i = 0; i < numLines; i++) {
      System.out.print("[");
      for (int j = 0; j < numLines; j++) {
        System.out.print(capacitances[i * numLines + j][n1]);
        if (j < numLines - 1) {
          System.out.print(", ");
        }
      }
      System.out.println("]");
    }
  }

  /**
   * Returns Complex.log() of the argument as a Jampack Z.
   */
  private static Z principalSqrt(final Z in) {
    final Complex j = new Complex(in.re, in.im).log();
    return new Z(j.real(), j.imag());
  }

}

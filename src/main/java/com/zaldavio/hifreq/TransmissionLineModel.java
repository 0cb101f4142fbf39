package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.PhysicsConstants;

/**
 * Segment of signal path (PCB trace, coax etc.) that is modeled with RLGC
 * constants per unit length.
 */
public final class TransmissionLineModel {

  // per-frequency transmission line model
  private double[] frequencies;
  /**
   * propagations[i] is dimensionless and already includes the length. When referenceImpedances is
   * null, toNetwork uses the scalar referenceImpedance.
   */
  Complex[] propagations;
  private Complex referenceImpedance;
  Complex[] referenceImpedances;
  private double[] rlgcParams;
  private int styleId = -1;

  /**
   * frequencies and propagations stay null, so toNetwork cannot run on this instance alone.
   */
  public TransmissionLineModel() {
    frequencies = null;
    propagations = null;
    referenceImpedance = new Complex(50.0);
    referenceImpedances = null;
  }

  /**
   * Convenience constructor that does not require Complex numbers to be passed.
   * The reference impedance is purely real, and the propagation function is
   * given in the form of a time delay.
   * 
   * @param frequencies specific frequencies at which the transmission model is to be
   *        defined
   * @param referenceImpedance reference network impedance, e.g. 50 Ohm
   * @param timeDelay time delay of propagation wave along the transmission line
   */
  private TransmissionLineModel(final double[] frequencies, final double referenceImpedance,
    final double timeDelay) {
    this.frequencies = frequencies.clone();
    this.referenceImpedance = new Complex(referenceImpedance);
    this.referenceImpedances = null;
    final int n = this.frequencies.length;
    this.propagations = new Complex[n];

    for (int i = 0; i < n; i++) {
      // This is a lossless line: p = j*2*pi*f*tau. For example, f=1 GHz and tau=1 ns give p =
      // 6.283j.
      final double imag = 2.0 * Math.PI * this.frequencies[i] * timeDelay;

      this.propagations[i] = new Complex(0, imag);
    }
  }

  /**
   * Computes the s-parameters of a lossless line with Zc = 47 Ohm and a delay of
   * 1.3 ns, referenced to 50 Ohm. Only the frequencies are taken from the
   * arguments.
   * 
   * @param frequencies
   * @param z0
   * @param timeDelay
   * @return
   */
  public static TwoPortNetwork withDefaultCoefficients(final double[] frequencies, final double z0,
    final double timeDelay) {
    final double zcGuess = 47.0; // Ohms
    final double deltaGuess = 1.3e-9; // secs
    final double z0_o = 50.0;
    return new TransmissionLineModel(frequencies, zcGuess, deltaGuess).toNetwork(z0_o);
  }

  /**
   * Creates a model of a <b> symmetric </b> two-port linear network based on a
   * model of propagation and transmission line reference impedance. The network
   * is defined by n-entry arrays.
   * 
   * @param frequencies array of discrete sampling frequencies [Hz]
   * @param propagations propagation functions [dimensionless]
   * @param referenceImpedances characteristic reference impedances of transmission lines
   *        [Ohms]
   */
  public TransmissionLineModel(final double[] frequencies, final Complex[] propagations,
    final Complex[] referenceImpedances) {
    // propagations and referenceImpedances must be at least as long as frequencies, because
    // toNetwork indexes them per frequency.
    this.frequencies = frequencies.clone();
    this.propagations = propagations.clone();
    this.referenceImpedance = new Complex(50.0);
    this.referenceImpedances = referenceImpedances.clone();
  }

  /**
   * Creates a model whose propagation function at each frequency is
   * <code>-0.5 * f * propagation</code>. A non-negative real part of the
   * propagation is replaced by zero.
   * 
   * @param frequencies array of discrete sampling frequencies [Hz]
   * @param propagation propagation constant
   * @param referenceImpedance characteristic impedance [Ohms]
   */
  public TransmissionLineModel(final double[] frequencies, Complex propagation,
    final Complex referenceImpedance) {
    this.frequencies = frequencies.clone();
    this.referenceImpedance = new Complex(referenceImpedance);
    final int n = this.frequencies.length;
    this.propagations = new Complex[n];
    // This keeps the real part of the scaled propagation non-negative.
    if (propagation.real() >= 0.0) {
      System.out.println("Warning: Re{sn}>=0 is fixed.");
      propagation = new Complex(0.0, propagation.imag());
    }
    for (int i = 0; i < n; i++) {
      // Example: f=1e9 and propagation (-1e-10, 2e-9) give (0.05, -1).
      this.propagations[i] = propagation.scale(-0.5 * frequencies[i]);
    }
  }

  public static TwoPortNetwork fromPropagation(final double[] frequencies, final Complex propagation,
    final Complex referenceImpedance) {
    // The ports are always referenced to 50 Ohm.
    return new TransmissionLineModel(frequencies, propagation, referenceImpedance).toNetwork(50.0);
  }

  /**
   * Creates a model from RLGC parameters per unit length.
   * 
   * Style 0: R0, Rs, L0, G0, Gd, C0 are given directly.
   * 
   * Style 1: Zc, K, A0, A1, F and tanD are given, from which
   * R0 = 2 Zc A0 / (20 log10(e)) / sqrt(F), Rs = 2 Zc A1 / (20 log10(e)) / sqrt(F),
   * L0 = Zc sqrt(K) / c, C0 = sqrt(K) / c / Zc, G0 = 0 and Gd = 2 pi C0 tanD.
   * 
   * @param frequencies frequencies for which the model will eventually be sampled
   * @param parameterMin R0 (style 0) or Zc (style 1)
   * @param parameterMax Rs (style 0) or K (style 1)
   * @param unitTimeDelay L0 (style 0) or A0 (style 1)
   * @param tanDelta G0 (style 0) or A1 (style 1)
   * @param lineParameterConst Gd (style 0) or F (style 1)
   * @param diffReflPoleFreq C0 (style 0) or tanD (style 1)
   * @param lineLength length by which the propagation constants are scaled
   * @param styleID 0 or 1
   */
  public TransmissionLineModel(final double[] frequencies, final double parameterMin,
    final double parameterMax, final double unitTimeDelay, final double tanDelta,
    final double lineParameterConst, final double diffReflPoleFreq, final double lineLength,
    final int styleID) {
    // These are kept only for toString, in the order of the given style.
    this.rlgcParams = new double[6];
    rlgcParams[0] = parameterMin;
    rlgcParams[1] = parameterMax;
    rlgcParams[2] = unitTimeDelay;
    rlgcParams[3] = tanDelta;
    rlgcParams[4] = lineParameterConst;
    rlgcParams[5] = diffReflPoleFreq;
    this.styleId = styleID;
    this.frequencies = frequencies.clone();
    final int n = this.frequencies.length;
    this.propagations = new Complex[n];
    this.referenceImpedances = new Complex[n];

    // These values stay in effect for an unsupported style. L=1e-7 and C=1e-10 give Zc = sqrt(L/C)
    // = 31.6 Ohm at high frequency.
    double r0 = 0.0;
    double rs = 0.0;
    double l0 = 1.e-7;
    double g0 = 0.0;
    double gd = 0.0;
    double c0 = 1.e-10;

    if (styleID == 1) {
      final double zc = parameterMin;
      final double k = parameterMax;
      final double a0 = unitTimeDelay;
      final double a1 = tanDelta;
      final double f = lineParameterConst;
      final double tanD = diffReflPoleFreq;
      // This is about 8.686 dB per neper. Example: Zc=55, A0=25000 and F=1e9 give R0 =
      // 55*2*25000/8.686/31623 = 10.0.
      final double dbPerNeper = 20.0 * Math.log10(Math.E);
      r0 = zc * 2.0 * a0 / dbPerNeper / Math.sqrt(f);
      rs = zc * 2.0 * a1 / dbPerNeper / Math.sqrt(f);
      // L0/C0 = Zc^2, so sqrt(L0/C0) returns Zc. For example, Zc=55 and K=4 give L0=3.67e-7 and
      // C0=1.21e-10.
      l0 = zc * Math.sqrt(k) / PhysicsConstants.speedOfLight;
      c0 = Math.sqrt(k) / PhysicsConstants.speedOfLight / zc;
      g0 = 0.0;
      gd = c0 * 2.0 * Math.PI * tanD;
    } else if (styleID == 0) {
      r0 = parameterMin;
      rs = parameterMax;
      l0 = unitTimeDelay;
      g0 = tanDelta;
      gd = lineParameterConst;
      c0 = diffReflPoleFreq;
    } else {
      System.out.println(
        "WARNING: Style #" + styleID + " is not supported.");
    }

    for (int i = 0; i < n; i++) {
      /* -- construct transmission matrix from LCRG expressions -- */
      final double omega = 2 * Math.PI * this.frequencies[i];
      // The Rs*sqrt(f) term enters both parts, i.e. as (1+j)*Rs*sqrt(f).
      final Complex z1 = new Complex(
        r0 + Math.sqrt(this.frequencies[i]) * rs, // R0 + Rs*sqrt(f)
        Math.sqrt(this.frequencies[i]) * rs + omega * l0); // Rs*sqrt(f) + w L0
      final Complex y2 = new Complex(
        g0 + this.frequencies[i] * gd, // G0 + Gd*f
        omega * c0); // w C0
      // Zc = sqrt(Z/Y) and p = sqrt(Z*Y)*length. With G0=0 and f=0, y2 is zero.
      this.referenceImpedances[i] = z1.divide(y2).sqrt();
      this.propagations[i] = z1.multiply(y2).sqrt().scale(lineLength);
    }
  }

  @Override
  public final String toString() {
    final StringBuffer sb = new StringBuffer();
    // Only the RLGC constructor sets rlgcParams and styleId, so every other model prints
    // "Parameter undefined."
    if (rlgcParams != null && rlgcParams.length >= 6 && styleId != -1) {
      if (styleId == 1) {
        final double Zc = rlgcParams[0];
        final double K = rlgcParams[1];
        final double A0 = rlgcParams[2];
        final double A1 = rlgcParams[3];
        final double F = rlgcParams[4];
        final double tanD = rlgcParams[5];
        sb.append("Zc=" + Zc + "; ");
        sb.append("K=" + K + "; ");
        sb.append("A0=" + A0 + "; ");
        sb.append("A1=" + A1 + "; ");
        sb.append("F=" + F + "; ");
        sb.append("tanD=" + tanD + ". ");

      } else if (styleId == 0) {
        final double R0 = rlgcParams[0];
        final double Rs = rlgcParams[1];
        final double L0 = rlgcParams[2];
        final double G0 = rlgcParams[3];
        final double Gd = rlgcParams[4];
        final double C0 = rlgcParams[5];
        sb.append("R0=" + R0 + "; ");
        sb.append("Rs=" + Rs + "; ");
        sb.append("L0=" + L0 + "; ");
        sb.append("G0=" + G0 + "; ");
        sb.append("Gd=" + Gd + "; ");
        sb.append("C0=" + C0 + ". ");
      }
      return sb.toString();
    }

    return "Parameter undefined.";
  }

  public static TwoPortNetwork withStyleZeroDefaults(final double[] frequencies, final double queryVal,
    final double stdR0, final double l0Guess, final double g0Guess, final double gdGuess,
    final double stdC0, final double z0) {
    // sqrt(2.5e-7/1e-10) = 50 Ohm, so at high frequency this line is close to matched to the 50
    // Ohm ports.
    final double defaultR0 = 10.0;
    final double defaultRs = 5.e-3;
    final double defaultL0 = 2.5e-7;
    final double defaultG0 = 0.0;
    final double defaultGd = 1.5e-11;
    final double defaultC0 = 1.0e-10;
    final double defaultLength = 0.03;
    return new TransmissionLineModel(frequencies, defaultR0, defaultRs, defaultL0, defaultG0, defaultGd, defaultC0,
      defaultLength, 0).toNetwork(50.0);
  }

  public static TwoPortNetwork withStyleOneDefaults(final double[] frequencies, final double queryVal,
    final double stdR0, final double l0Guess, final double g0Guess, final double gdGuess,
    final double stdC0, final double z0) {
    // These are style-1 inputs: Zc, K, A0, A1, F and tanD, for a 0.015 m line.
    final double stdZc = 55.0; // Ohms
    final double stdK = 4.0;
    final double stdA0 = 25000.0;
    final double stdA1 = 1.e+1;
    final double matchFreq = 1.e+9; // Hz
    final double stdTanD = 0.052;
    final double stdLength = 0.015;
    return new TransmissionLineModel(frequencies, stdZc, stdK, stdA0, stdA1, matchFreq, stdTanD, stdLength, 1)
      .toNetwork(50.0);
  }

  /**
   * The result is symmetric and reciprocal: S11 = S22 and S21 = S12 at every frequency.
   */
  public final TwoPortNetwork toNetwork(final double portRefImpedance) {

    final Complex zn = new Complex(portRefImpedance); // ref impedance
    new Complex(1.0);
    final Complex z2 = new Complex(2.0);
    new Complex(1.0);
    new Complex(1.0);
    new Complex();
    new Complex();
    new Complex(1.0);

    /* -- construct 2-port network for RLGC propagation functions -- */
    final int n = frequencies.length;
    final Complex[][] ss = new Complex[4][n];
    for (int i = 0; i < n; i++) {
      // with r = Zc/zn and p the propagation:
      // S11 = S22 = sinh(p)(r - 1/r) / (2 cosh(p) + sinh(p)(r + 1/r))
      // S21 = S12 = 2 / (2 cosh(p) + sinh(p)(r + 1/r))
      final Complex sourceImped = (referenceImpedances != null) ? referenceImpedances[i].divide(zn) : referenceImpedance.divide(zn);
      final Complex loadImped = (referenceImpedances != null) ? zn.divide(referenceImpedances[i]) : zn.divide(referenceImpedance);
      final Complex bzz = sourceImped.subtract(loadImped);
      final Complex bpr = sourceImped.add(loadImped);

      final Complex generalDenominator =
        propagations[i].cosh().scale(2.0).add(propagations[i].sinh().multiply(bpr));
      ss[0][i] = propagations[i].sinh().multiply(bzz).divide(generalDenominator);
      // Separate Complex objects are kept for S22 and S12.
      ss[3][i] = new Complex(ss[0][i]);

      ss[1][i] = z2.divide(generalDenominator);
      ss[2][i] = new Complex(ss[1][i]);
    }
    return new TwoPortNetwork(frequencies, "S", ss, portRefImpedance, "HZ");
  }
}

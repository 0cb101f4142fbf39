package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.GPOF0;
import com.zaldavio.dsp.GpofTerm;

/**
 * Port de-embedder class.  The algorithm is to detect the dominant
 * port reflection from the GPOF representation, peel a matching
 * section off the left port, then renormalize the resulting S-matrix
 * to the new reference impedance.
 */
public final class Deembedder extends TwoPortNetwork {

    /**
     * The complex reference impedance to which the S-matrix is
     * currently normalized.
     */
    private Complex referenceImpedance2;

    /**
     * If true, prints the progress of the peeling to standard output.
     */
    private boolean verbose = true;


    /**
     * Public null constructor.
     */
    public Deembedder() {
      referenceImpedance2= new Complex(50);
    }

    /**
     * Public constructor taking the two-port network to de-embed.
     *
     * @param in the input two-port network to de-embed
     */
    public Deembedder(TwoPortNetwork in) {
      super(in);
      referenceImpedance2 = new Complex(in.referenceImpedance);
    }

    /**
     * Renormalizes the S-array to a target reference impedance
     * (which is allowed to be a complex number).
     * 
     * @param targetZ the desired reference impedance
     */
    private void renormalize(Complex targetZ) {

      int ports = portCount;
      // Jampack's base index is a static, process-wide setting, and the get/put calls below use
      // zero-based indices, so it must be 0. A failure here is only printed, and the method
      // carries on.
      try { if (Parameters.getBaseIndex() != 0) Parameters.setBaseIndex(0); }
      catch (Exception e) { System.out.println("Error: " + e.toString()); }

      Zdiagmat a = new Zdiagmat(ports);
      Zdiagmat b = new Zdiagmat(ports);

      Complex originalZ = new Complex(referenceImpedance2);
      Complex reflectedZ = new Complex();
      Complex reflectedZA = new Complex();
      Complex reflectedZB = new Complex(1.0);
      // Every port shares the one reference, so each diagonal entry is the same. For a reference
      // of 50 and targetZ = 75: A = 25/125 = 0.2 and B = 50/125 * sqrt(50/75) * 75/50, about 0.49.
      for (int portNum = 0; portNum < ports; portNum++) {
          reflectedZ = targetZ.subtract(originalZ);
          reflectedZA = targetZ.plus(originalZ);
          // A target with zero real part, or real parts of opposite sign, makes the square-root
          // factor infinite or NaN.
          reflectedZB = originalZ.div(reflectedZA).scale(
              Math.sqrt(originalZ.real()/targetZ.real())*
              targetZ.abs() / originalZ.abs());
          a.put(portNum, toZ(reflectedZ.div(reflectedZA)));
          b.put(portNum, toZ(reflectedZB));
      }

      // Getting values for all S parameters for the current frequency
      int portNum;
      int frequencyIndex;

      // Some shortcuts and temporary variables
      int numFreq = frequencies.length;
      Zmat inverse;
      Zmat sMatrix = new Zmat(ports,ports);
      Z unity = new Z();
      Z scratch = new Z();
      
      try {
      for (frequencyIndex = 0; frequencyIndex < numFreq; ++frequencyIndex) {

          // sParams is row-major: row i/ports, column i%ports. With two ports, rows 0..3 hold S11,
          // S12, S21 and S22.
          for (int i = 0; i < sParams.length; ++i) {
              portNum = i%ports;
              sMatrix.put((i-portNum)/ports, portNum,
                          toZ(sParams[i][frequencyIndex]));
          }

          // Compute numerator: S - A
          Zmat transA = Minus.o(sMatrix,a);

          // Compute denominator: I - A*S
          Zmat denominator = Times.o(a, sMatrix);
          // Overwrites each entry of A*S to form I - A*S in place.
          for (int i = 0; i < ports; ++i) {
              for (int j = 0; j < ports; ++j) {
                  scratch = denominator.get(i, j);
                  if (i == j) {
                      unity.Minus(Z.ONE, scratch);
                  } else {
                      unity.Minus(Z.ZERO, scratch);
                  }
                  denominator.put(i, j, unity);
              }
          }
          inverse = Inv.o(denominator);

          // (S - A) times inverted (I - A*S)
          Zmat product = Times.o(transA, inverse);

          // Scale by the b matrices: B^-1 * product * B
          Zmat result = Times.o(Inv.o(b), Times.o(product, b));

          // Pack S array and we're done.
          for (int i = 0; i < sParams.length; ++i) {
              portNum = i%ports;
              sParams[i][frequencyIndex] = fromZ(
                  result.get((i-portNum)/ports, portNum));
          }
      }
      } catch (Exception except) {
          System.out.println("Renormalization error: " + except.toString());
      }

     referenceImpedance2 = new Complex(targetZ);
  }

  /**
   * Peels the dominant left-port reflection off the network:  picks
   * the GPOF term whose exponent has the smallest imaginary part,
   * prepends the matching line model, then renormalizes to the
   * impedance implied by that term's coefficient.
   *
   * @return the line model that was prepended
   */
  public final TwoPortNetwork peelLeft() {

      resampleAtCurrentFrequencies();
      // Get the S-array's GPOF rep, and find the GPOF term whose
      // exponent has the smallest imaginary part.
      GPOF0[] gpofReps = getGpofModels();

      int smallIndex = 0;
      // Only the first GPOF model is searched. An empty residue list throws at the lookup after
      // the loop.
      GpofTerm[] residues = gpofReps[0].getResidues();
      int left = residues.length;
      for (int resNum = 0; resNum < left; ++resNum) {
          // The strict comparison keeps the earliest term on a tie.
          if (Math.abs(residues[resNum].getExponent().im) <
              Math.abs(residues[smallIndex].getExponent().im)) {
              smallIndex = resNum;
          }
      }
      Complex gamma = fromZ(residues[smallIndex].getCoeff());
      Complex exponent = fromZ(residues[smallIndex].getExponent());
      if (verbose) {
          System.out.println("\n+++\nStart FLPT ...");
          System.out.println("Gamma = " + gamma.toString());
          System.out.println("s = " + exponent.toString());
      }

      // New impedance Z * (1 + gamma) / (1 - gamma)
      Complex one = new Complex(1.0);      
      // With the reference at 50 and gamma = 0.2, the new impedance is 50 * 1.2 / 0.8 = 75. A
      // gamma of exactly 1 divides by zero.
      Complex newImpedance = referenceImpedance2.times((one.plus(gamma)).div(one.subtract(gamma)));

      // The line is built at the current reference, so it must be created before renormalize()
      // changes referenceImpedance2.
      TwoPortNetwork line = TransmissionLineModel.fromPropagation(
                       getFrequenciesScaled(), exponent, referenceImpedance2);

      if (verbose) {
          System.out.println("Left peeling with impedance " +
                             referenceImpedance2.toString());
      }

      // This uses the line's T' matrix, which is the inverse of its T matrix, so the line is
      // removed from the left port rather than added.
      cascadePrependAlt(line);

      if (verbose) {
          System.out.println("New impedance: " + newImpedance.toString());
      }

      // Afterwards referenceImpedance2 holds newImpedance, so a further peelLeft() starts from it.
      renormalize(newImpedance);

      return line;
  }


  /**
   * Convert a Complex into a Z.
   */
  @Override
  public final Z toZ(Complex c1) {
      return new Z(c1.real(), c1.imag());
  }

  /**
   * @see #toZ (Complex)
   *
   */
  @Override
  public final Complex fromZ(Z z1) {

      return new Complex(z1.re, z1.im);
  }
  
}

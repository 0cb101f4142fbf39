package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;

/**
 * Network renormalization class.  Renormalizes the S-matrix of a
 * multi-port network to new, possibly complex, per-port reference
 * impedances.
 */
public final class Renormalizer extends TouchstoneNetwork {

    /**
     * The impedances to which the S-matrix has been renormalized
     * on a port-by-port basis.
     */
    private Complex[] portImpedances;


    /**
     * Constructs the renormalizer as a container object that must be
     * filled by the caller.
     *
     */
    public Renormalizer() {
    }

    /**
     * Public network-to-renormalize constructor; the copy uses a
     * 50-ohm reference impedance.
     *
     * @param in the input multi-port network to renormalize
     */
    public Renormalizer(TouchstoneNetwork in) {   
      super(in.frequencies, in.paramType, in.sParams, 50.0,
              in.frequencyUnit);
    }

    /**
     * Renormalizes the S-array to target reference impedances, one per
     * port (each is allowed to be a complex number).
     *
     * @param targetZ the desired reference impedance of each port
     */
    public final void renormalize(Complex[] targetZ) {

      int ports = portCount;
      // Jampack's base index is static; the zero-based get/put calls below need it at 0.
      try { if (Parameters.getBaseIndex() != 0) Parameters.setBaseIndex(0); }
      catch (Exception e) { System.out.println("Error: " + e.toString()); }

      Zdiagmat a = new Zdiagmat(ports);
      Zdiagmat b = new Zdiagmat(ports);

      // Work out initial conditions:  the current impedance of each
      // port is the reference impedance until a renormalization is recorded.
      Complex reference = new Complex(referenceImpedance);
      Complex numeratorReflectedZ;
      Complex denominatorReflectedZ;

      Complex originalZ;
      Complex reflectedZB = new Complex(1.0);
      // Before the first call every port starts from referenceImpedance. After that, each port
      // starts from the impedance recorded by the previous call. targetZ needs at least portCount
      // entries.
      for (int portNum = 0; portNum < ports; portNum++) {
          if (portImpedances == null) {
              originalZ = reference;
              numeratorReflectedZ = targetZ[portNum].subtract(originalZ);
              denominatorReflectedZ = targetZ[portNum].plus(originalZ);
              // A = (Zt - Z0)/(Zt + Z0) and B = Z0/(Zt + Z0) * sqrt(Re Z0 / Re Zt) * |Zt|/|Z0|.
              // For Z0 = 50 and Zt = 75, A = 0.2 and B is about 0.49. A zero real part in Zt gives
              // an infinite or NaN factor.
              reflectedZB = originalZ.div(denominatorReflectedZ).scale(
                  Math.sqrt(originalZ.real()/targetZ[portNum].real()) *
                  targetZ[portNum].abs() / originalZ.abs());
          } else {
              originalZ = portImpedances[portNum];
              numeratorReflectedZ = targetZ[portNum].subtract(portImpedances[portNum]);
              denominatorReflectedZ = targetZ[portNum].plus(portImpedances[portNum]);
              reflectedZB= portImpedances[portNum].div(denominatorReflectedZ).scale(
                  Math.sqrt(portImpedances[portNum].real()/targetZ[portNum].real()) *
                  targetZ[portNum].abs() / portImpedances[portNum].abs());
          }
          a.put(portNum, toZ(numeratorReflectedZ.div(denominatorReflectedZ)));
          b.put(portNum, toZ(reflectedZB));
      }

      int i;
      int portNum;
      int freq;

      // Some shortcuts and temporary variables
      int numFreq = frequencies.length;
      Zmat inverse;
      Zmat sMatrix = new Zmat(ports,ports);
      Z unity = new Z();
      Z scratch = new Z();
      
      try {
      for (freq = 0; freq < numFreq; ++freq) {

          // sParams is row-major: row i/ports, column i%ports.
          for (i = 0; i < sParams.length; ++i) {
              portNum = i%ports;
              sMatrix.put((i-portNum)/ports, portNum,
                          toZ(sParams[i][freq]));
          }

          // Compute numerator: S - A.
          Zmat transA = Minus.o(sMatrix,a);

         /*
          * Denominator: I - A*S.
          */ 
         Zmat denominator = Times.o(a, sMatrix);
         // Overwrites each entry of A*S to form I - A*S in place.
         for (i = 0; i < ports; ++i) {
             for (int j = 0; j < ports; ++j) {
                 scratch = denominator.get(i, j);
                 if (i == j) {
                     unity.Minus(Z.ONE, scratch);
                 } else {
                     unity.Minus(Z.ZERO, scratch);
                 }
                 denominator.put(i,j,unity);
             }
         }
         
         inverse = Inv.o(denominator);

         // (S - A) times inverted (I - A*S)
         Zmat product = Times.o(transA, inverse);

         // Scale by the b matrices: B^-1 * product * B.
         Zmat result = Times.o(Inv.o(b), Times.o(product, b));

         // Return S to sParams
         for (i = 0; i < sParams.length; ++i) {
             portNum = i%ports;
             sParams[i][freq] = fromZ(result.get((i-portNum)/ports, portNum));
         }
      }
      } catch (Exception except) {
          System.out.println("Renormalization error: " + except.toString());
      }

     // Record change in impedance ....
     portImpedances = targetZ.clone();
  }

  /**
   * Renormalizes all ports to 50 ohms; the argument is not used.
   *
   */
  public final void renormalizeToDefault(double targetZ) {

      Complex[] dzArray = new Complex[portCount];
      for (int i = 0; i < portCount; i++) {
          dzArray[i] = new Complex(50);
      }
        renormalize(dzArray);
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

package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/**
 * A two-port network is a special case of a general (multi-port)
 * network, for which more methods are defined.  For instance, this
 * class can compute T parameters and cascade two-ports through them.
 *
 */
public class TwoPortNetwork extends TouchstoneNetwork {

    /**
     * The transmission-parameter array (one column per frequency).
     */
    private Complex[][] tMatrix;

    /**
     * The transmission-parameter array (one column per frequency) for
     * alternate cascade operations.
     */
    private Complex[][] tPrimeMatrix;
 
    /**
     * Public null constructor.
     */
    public TwoPortNetwork() {
      // The T arrays are derived from sParams on demand by sToT().
      portCount = 2;
      tMatrix = null;
      tPrimeMatrix = null;
    }

   /**
     * Public full constructor specifying all instance variables.
     *
     * @param initFrequencies the initial frequencies
     * @param initParamType the S-parameter format
     * @param initSParams the initial S parameters
     * @param initReferenceImpedance the system reference impedance
     * @param initFrequencyUnit the unit of frequency
     */
    public TwoPortNetwork(final double[] initFrequencies,
                               final String initParamType,
                               final Complex[][] initSParams,
                               final double initReferenceImpedance,
                               final String initFrequencyUnit
                               ) {
      super(initFrequencies, initParamType, initSParams,
            initReferenceImpedance, initFrequencyUnit);
    }

   /**
     * Public copy-constructor. Also discards any cached information
     *
     * @param in the initial two-port network.
     */
    public TwoPortNetwork(final TouchstoneNetwork in) {

      super(in);
      // Another port count only prints a warning. portCount is still forced to 2, and sToT() then
      // rejects any S array that does not have exactly four rows.
      if(in.portCount != 2) {
          System.out.println("It requires a two-port, but seeing " + in.portCount + " ports");
      }
      // The port count has to be 2
      portCount = 2;
      // Force re-computation of transmission parameters
      tMatrix = null;
      tPrimeMatrix = null;
    }
    
    // Creates the series-impedance two-port at the given frequencies,
    // with a fixed delay of 1.5e-9 and no loss
     public static TwoPortNetwork fromFrequencies(double[] frequencies, double delay, double gamma)
     {
          return new TwoPortNetwork(frequencies, 1.5e-9, 0, true) ;
     }

  /**
   * Generates the two-port S-matrix of a simple lumped element at the
   * given frequencies.
   * 
   * @param initFrequencies the array of frequencies to represent
   * @param delay the time constant multiplying the angular frequency
   * @param losscoeff the loss coefficient
   * @param useSimple true for the series-impedance form, false for the
   * shunt-admittance form
   */
   public TwoPortNetwork(final double[] initFrequencies, double delay, 
                                double losscoeff, boolean useSimple) {
     
     portCount = 2;
     // Z0 below is the inherited referenceImpedance; this constructor does not set it.
     frequencies = initFrequencies.clone();
     
     final int numFreq = frequencies.length;
     // Rows are S11, S12, S21 and S22, in that order.
     sParams = new Complex[portCount * portCount][numFreq];
     
     if(useSimple) {
         
         // Series impedance s = losscoeff + j*omega*delay:
         // S11 = s/(s+2*Z0) and S21 = 2*Z0/(s+2*Z0)
		for (int freq = 0; freq < numFreq; ++freq) {
		    // With Z0 = 50, losscoeff = 100 and delay = 0, s = 100, so S11 = 100/200 = 0.5 and S21
		    // = 100/200 = 0.5.
		    double freq_real = 2 * Math.PI * frequencies[freq];
            Complex s = new Complex(losscoeff, freq_real * delay);
            Complex denominator = new Complex(2 * referenceImpedance + s.real(), s.imag());
            
            sParams[0][freq] = s.div(denominator);
            
            Complex numerator = new Complex(2 * referenceImpedance);
            sParams[1][freq] = numerator.div(denominator);
            // The element is reciprocal and symmetric, so S12 = S21 and S22 = S11.
            sParams[2][freq] = new Complex(sParams[1][freq]);
            sParams[3][freq] = new Complex(sParams[0][freq]);
		}
     } else {

		// Shunt admittance y = j*omega*delay/(1 + j*omega*delay*losscoeff):
		// S11 = -Z0*y/(Z0*y+2) and S21 = 2/(Z0*y+2)
     	 final Complex two = new Complex(2);
		for (int freq = 0; freq < numFreq; ++freq) {
			double freq_real = 2 * Math.PI * frequencies[freq];
			Complex numerator = new Complex(0.0, freq_real * delay);
			Complex denominator = new Complex(1.0, freq_real * delay * losscoeff);

			// If y = j0.04 and Z0 = 50, then u = 2 + j2, S11 = -0.5 - j0.5 and S21 = 0.5 - j0.5.
			// S21 = 1 + S11 holds for any shunt element.
			Complex admittance = numerator.div(denominator);
			Complex u = admittance.scale(referenceImpedance).plus(two);

			Complex S11 = admittance.scale(-referenceImpedance).div(u);
		    sParams[0][freq] = S11;
	        sParams[1][freq] = two.div(u);
	        sParams[2][freq] = new Complex(sParams[1][freq]);
	        sParams[3][freq] = new Complex(sParams[0][freq]);
		}
	}
  }

  /**
   * Reorders the ports as 2, 1.
   */
  public final void swapPorts() {
      reindexPorts(new int[]{2, 1});
  }
      
  /**
   * Standard S-to-T transformation method:  compute the
   * T-parameter array and the alternate T' array used by the
   * cascade*Alt() methods.
   */
  private void sToT() {
      
      if (sParams.length != 4 || sParams == null || sParams[0] == null) {
          System.out.println("Transformation from S to T failed.");
          System.out.println("Bad data in S array");
      } else {
          // Every T entry divides by S21 and every T' entry by S12, so both must be nonzero at
          // every frequency.
          int len = sParams[0].length;
          tMatrix = new Complex[4][len];
          tPrimeMatrix = new Complex[4][len];

          // Iterate over all S parameter sets and fill the T parameters
          for (int freq = 0; freq < len; ++freq) {

              // s12*s21 - s11*s22
              final Complex det = (sParams[1][freq].times(sParams[2][freq]).minus(sParams[0][freq]
                        .times(sParams[3][freq])));

              // T = [[det/S21, S11/S21], [-S22/S21, 1/S21]]. T' = [[1/S12, -S11/S12], [S22/S12,
              // det/S12]] works out to the inverse of T, so multiplying by T' strips a section
              // instead of adding it.
              tMatrix[0][freq] = det.div(sParams[2][freq]);
              tPrimeMatrix[3][freq] = det.div(sParams[1][freq]);
              tMatrix[1][freq] = (sParams[0][freq]).div(sParams[2][freq]);
              tPrimeMatrix[1][freq] = ((sParams[0][freq]).negate())
                        .div(sParams[1][freq]);
              tMatrix[2][freq] = ((sParams[3][freq]).negate()).div(sParams[2][freq]);
              tPrimeMatrix[2][freq] = (sParams[3][freq]).div(sParams[1][freq]);
              tMatrix[3][freq] = (new Complex(1)).div(sParams[2][freq]);
              tPrimeMatrix[0][freq] = (new Complex(1)).div(sParams[1][freq]);
          }
      }
  }

  /**
   * Cascade this network after a second two-port network:  the new
   * T matrix is the second network's T matrix times this one's.  The
   * S parameters are recomputed from the result.
   *
   * @param inputA the pre-cascade network (this is the *post*-cascade
   * network when the method returns)
   */
  final void cascadeAfterT(final TwoPortNetwork inputA) {
      
      sToT();
      int freq;

      // Make copies of T matrices
      Complex[][] inputT = inputA.getTMatrix();
      // The clone is shallow. It stays valid because tMatrix is replaced by retArray, never
      // written into.
      Complex[][] thisT = tMatrix.clone();
      Complex[][] retArray = null;
      // The frequency count comes from this network, so inputA must have at least as many
      // frequencies.
      int len = sParams[0].length;

      tMatrix = new Complex[4][len];
      retArray = new Complex[4][len];

      // Multiply the two arrays.
      for (freq = 0; freq < len; ++freq) {
          // T multiplies left to right, so inputT * thisT puts inputA on the port-1 side, followed
          // by this network.
          retArray[0][freq] = (inputT[0][freq].times(thisT[0][freq])).plus((inputT[1][freq])
                .times((thisT[2][freq])));
          retArray[1][freq] = (inputT[0][freq].times(thisT[1][freq])).plus(inputT[1][freq].times(thisT[3][freq]));
          retArray[2][freq] = (inputT[2][freq].times(thisT[0][freq])).plus(inputT[3][freq].times(thisT[2][freq]));
          retArray[3][freq] = (inputT[2][freq].times(thisT[1][freq])).plus(inputT[3][freq].times(thisT[3][freq]));
      }
      tMatrix = retArray;

      tToS();
  }

  /**
   * Cascade this network's T-matrix with a second two-port network's
   * T matrix:  the new T matrix is this one's times the second
   * network's.  The S parameters are recomputed from the result.
   *
   * @param inputA the network to cascade with
   */
  final void cascadeAfter(final TwoPortNetwork inputA) {

      // Recomputed first because sParams may have changed since T was last derived.
      sToT();

      // Make copies of T matrices
      Complex[][] thisT = tMatrix.clone();

      Complex[][] inputT = inputA.getTMatrix();
      Complex[][] retArray = null;
      int len = sParams[0].length;


      tMatrix = new Complex[4][len];
      retArray = new Complex[4][len];

      // Multiply the two arrays.
      for (int freq = 0; freq < len; ++freq) {
          // thisT * inputT keeps this network on the port-1 side and places inputA after it.
          retArray[0][freq] = (thisT[0][freq].times(inputT[0][freq])).plus((thisT[1][freq])
                .times((inputT[2][freq])));
          retArray[1][freq] = (thisT[0][freq].times(inputT[1][freq])).plus(thisT[1][freq].times(inputT[3][freq]));
          retArray[2][freq] = (thisT[2][freq].times(inputT[0][freq])).plus(thisT[3][freq].times(inputT[2][freq]));
          retArray[3][freq] = (thisT[2][freq].times(inputT[1][freq])).plus(thisT[3][freq].times(inputT[3][freq]));
      }
      tMatrix = retArray;
      tToS();

  }
  
  /**
   * Prepends the given network to this one using its alternate T'
   * matrix:  the new T matrix is the given network's T' matrix times
   * this one's T matrix.
   *
   * @param inputA the network to prepend to the instance cascade
   */
  final void cascadePrependAlt(final TwoPortNetwork inputA) {

      sToT();
      // Make copies of T matrices
      Complex[][] thisT = tMatrix.clone();
      Complex[][] inputT = inputA.getTPrimeMatrix();
      Complex[][] retArray = null;
      int len = sParams[0].length;

      tMatrix = new Complex[4][len];
      retArray = new Complex[4][len];

      // Multiply the two arrays.
      for (int freq = 0; freq < len; ++freq) {
          // The inverse of inputA times this T removes inputA from the port-1 side.
          retArray[0][freq] = (inputT[0][freq].times(thisT[0][freq])).plus((inputT[1][freq])
                .times((thisT[2][freq])));
          retArray[1][freq] = (inputT[0][freq].times(thisT[1][freq])).plus(inputT[1][freq].times(thisT[3][freq]));
          retArray[2][freq] = (inputT[2][freq].times(thisT[0][freq])).plus(inputT[3][freq].times(thisT[2][freq]));
          retArray[3][freq] = (inputT[2][freq].times(thisT[1][freq])).plus(inputT[3][freq].times(thisT[3][freq]));
      }
      tMatrix = retArray;
      tToS();
  }
  
  /**
   * Appends the given network to this one using its alternate T'
   * matrix:  the new T matrix is this one's T matrix times the given
   * network's T' matrix.
   *
   * @param inputA the network to append to the instance cascade
   */
  final void cascadeAppendAlt(final TwoPortNetwork inputA) {

      sToT();
      // Make copies of T matrices
      Complex[][] thisT = tMatrix.clone();
      Complex[][] inputT = inputA.getTPrimeMatrix();
      Complex[][] retArray = null;
      int len = sParams[0].length;

      tMatrix = new Complex[4][len];
      retArray = new Complex[4][len];

      // Multiply the two arrays.
      for (int freq = 0; freq < len; ++freq) {
          // This T times the inverse of inputA removes inputA from the port-2 side.
          retArray[0][freq] = (thisT[0][freq].times(inputT[0][freq])).plus((thisT[1][freq])
                .times((inputT[2][freq])));
          retArray[1][freq] = (thisT[0][freq].times(inputT[1][freq])).plus(thisT[1][freq].times(inputT[3][freq]));
          retArray[2][freq] = (thisT[2][freq].times(inputT[0][freq])).plus(thisT[3][freq].times(inputT[2][freq]));
          retArray[3][freq] = (thisT[2][freq].times(inputT[1][freq])).plus(thisT[3][freq].times(inputT[3][freq]));
      }
      tMatrix = retArray;
      tToS();
  }

  /**
   * Compute the S array from the T array.
   */
  private void tToS() {

      // Every S entry divides by T22, so it must be nonzero at every frequency.
      if (tMatrix.length != 4 || tMatrix == null || tMatrix[0] == null) {
          System.out.println("Transformation from T to S failed.");
          System.out.println("Bad data in T array");
      } else {
          int len = tMatrix[0].length;

          // Iterate over all T parameter sets and fill the S parameters
          sParams = new Complex[4][len];
          for (int freq = 0; freq < len; ++freq) {
        	  // This inverts sToT(): S11 = T12/T22, S12 = det(T)/T22, S21 = 1/T22 and S22 =
        	  // -T21/T22.
        	  sParams[0][freq] = tMatrix[1][freq].div(tMatrix[3][freq]);
        	  Complex part1 = tMatrix[0][freq].times(tMatrix[3][freq]);
        	  Complex part2 = tMatrix[1][freq].times(tMatrix[2][freq]);
        	  sParams[1][freq] = (part1.minus(part2)).div(tMatrix[3][freq]);
        	  sParams[2][freq] = new Complex(1).div(tMatrix[3][freq]);
        	  sParams[3][freq] = (tMatrix[2][freq].negate()).div(tMatrix[3][freq]);
          }
      }
  }
  

  /**
   * @return the network's T array, freshly computed from the S array
   */
  private Complex[][] getTMatrix() {
      // Always recomputed from sParams, overwriting this network's cached T and T' arrays.
      sToT();
      return tMatrix;
  }

  /**
   * @return the network's alternate T' array, freshly computed from
   * the S array
   */
  private Complex[][] getTPrimeMatrix() {
      sToT();
      return tPrimeMatrix;
  }
}

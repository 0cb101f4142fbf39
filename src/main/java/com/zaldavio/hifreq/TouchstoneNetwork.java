/*
 * Holds an N-port network's parameters per frequency, loads them from Touchstone, headerless
 * tabular or CITI text files, and writes them back out as Touchstone or CITI. The Touchstone and
 * tabular readers and the array constructor turn Y or Z data into S with Jampack matrix
 * inversions, so S is the stored form afterwards; the CITI reader reads only S entries. Y and Z
 * arrays are filled on demand by sToZ and zToY. Each trace is a row of sParams, indexed
 * row*portCount+column, with one entry per frequency; the frequencies are kept in frequencyUnit
 * and scaled to Hz through getFrequencyScale. initResamplers builds one ComplexResampler per trace
 * from the current data, and resample then replaces the traces with resampled values and fits a
 * GPOF0 model to each selected trace.
 */
package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.GPOF0;
import com.zaldavio.math.Arithmetic;
import com.zaldavio.math.interpolate.ComplexResampler;
import com.zaldavio.util.DoubleFormatter;
import com.zaldavio.util.StringFormatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TouchstoneNetwork {

  // Members
  int portCount;             // Number of Ports
  /**
   * Flat layout: trace i holds the parameter at row i / portCount and column i % portCount, one
   * entry per frequency; a 2-port has four traces, S11, S12, S21, S22 in that order.
   */
  Complex sParams[][];       // S-Parameter Matrices
  /**
   * Filled only by zToY; stays null after loading, so Y reads in getPortData need zToY first.
   */
  Complex yParams[][];       // Y-Parameter Matrices
  /**
   * Filled by sToZ or zToY, or while Y or Z data is loaded before its conversion to S.
   */
  Complex zParams[][];       // Z-Parameter Matrices

  // one resampler per parameter trace
  private ComplexResampler resamplers[];
  /**
   * Indexed like sParams; entries for traces left out by fitIndices stay null.
   */
  private GPOF0 gpofModels[];
  private int fitIndices[];  // the traces to fit; all when null
  /**
   * Filled by cacheValue with boxed index-value pairs.
   */
  private Hashtable cache;
  
  /**
   * Values are in frequencyUnit, not Hz; multiply by getFrequencyScale to get Hz.
   */
  double frequencies[];      // Frequencies in specified unit
  double referenceImpedance = 50;
  String paramType = "S";    // S, Z, Y
  String frequencyUnit = "HZ"; // Hz, KHz, MHz, GHz, THz
  /**
   * Multipliers in the order getFrequencyScale picks them by the first letter of the unit.
   */
  private double[] unitScales = {1, 1e3, 1e6, 1e9, 1e12}; // scale for Hz, KHz, MHz, GHz, THz
  private boolean resampleFlag = false;
  /**
   * Static, so a value that writeFile sets for a 1- or 3-port network stays in force for later
   * writes by any instance until another 1- or 3-port write changes it.
   */
  static int portsPerLine = 4;
  

  // Constructors
  public TouchstoneNetwork() {
    // Leaves every array null, so a reader must run before any getter or conversion is used.
    portCount = 0;
    sParams = null;
    yParams = null;
    zParams = null;
    frequencies = null;
    referenceImpedance = 50;
    gpofModels = null;
    cache = new Hashtable();
  }

  /**
   * portCount is the square root of the trace count, so partype must hold portCount squared rows,
   * each as long as the first; a 2-port needs four rows.
   */
  public TouchstoneNetwork(double[] freqs, String ptype, Complex[][] partype, double refZ, String funit) {
    frequencies = new double[freqs.length];
    // The frequencies are copied element by element, so later changes to freqs do not reach the
    // network.
    for (int i=0; i<freqs.length; i++) frequencies[i] = freqs[i];
    referenceImpedance = refZ;
    paramType = ptype;
    frequencyUnit = funit;
    portCount = (int) Math.sqrt(partype.length);

    // ptype is matched without regard to case; the Y branch goes through yToZ, which itself calls
    // zToS, so each of the three branches ends with sParams filled.
    if (paramType.equalsIgnoreCase("S")) {
      sParams = new Complex[partype.length][];
      for (int i = 0; i< partype.length; i++)  {
        sParams[i] = new Complex[partype[0].length];
        for (int j = 0; j<partype[0].length; j++)
          sParams[i][j] = new Complex(partype[i][j]);
      }
    } else if (paramType.equalsIgnoreCase("Y")) {
      yParams = new Complex[partype.length][];
      for (int i = 0; i< partype.length; i++)  {
        yParams[i] = new Complex[partype[0].length];
        for (int j = 0; j<partype[0].length; j++)
          yParams[i][j] = new Complex(partype[i][j]);
      }
      yToZ();
    } else if (paramType.equalsIgnoreCase("Z")) {
      zParams = new Complex[partype.length][];
      for (int i = 0; i< partype.length; i++)  {
        zParams[i] = new Complex[partype[0].length];
        for (int j = 0; j<partype[0].length; j++)
          zParams[i][j] = new Complex(partype[i][j]);
      }
      zToS();
    }
    // The stored data is S from here on, whatever ptype was.
    paramType = "S";
    gpofModels = null;
    cache = new Hashtable();
    // The resamplers need sParams and frequencies in their final form, so this comes last.
    initResamplers();
  }

  /**
   * Passes tn's S traces together with tn's paramType, which is "S" after any completed load, so
   * the new network is built from tn's S data.
   */
  public TouchstoneNetwork(TouchstoneNetwork tn) {
    this(tn.frequencies, tn.paramType, tn.sParams, tn.referenceImpedance, tn.frequencyUnit);
  }

  /**
   * Picks the reader from the first character after the last dot: 's' or 't' in any case means
   * Touchstone and anything else CITI, so "amp.s2p" goes to readTouchstone and "amp.cti" to
   * readCitiFile.
   */
  public TouchstoneNetwork(String filename) {
    this();

    // With no dot, dotind is -1 and the first character of the name decides.
    int dotind = filename.lastIndexOf('.');
    if (filename.toLowerCase().charAt(dotind+1) != 's' &&
        filename.toLowerCase().charAt(dotind+1) != 't') {
      this.readCitiFile(filename);
    } else {
      this.readTouchstone(filename);
    }
    // readCitiFile builds no resamplers itself, so this call covers it; after readTouchstone it
    // builds them a second time.
    initResamplers();
  }

  // This function re-orders the port order specified by indices,
  // which are given starting from 1
  public final void reindexPorts (int[] indices) {
    int i, j, k;
    // A wrong length, or a list that is not a permutation of 1..portCount, prints a message and
    // leaves the network unchanged.
    if (indices.length != portCount) {
      System.out.println("Error in portIndexReordering: indices don't match!");
      return;
    }
    // cloned and sorted, for checking that the indices are 1..portCount
    int[] sortedIndices = indices.clone();
    // After sorting, a valid permutation reads 1, 2, ..., portCount; a duplicate such as {1,1}
    // fails at the second position.
    Arrays.sort(sortedIndices);
    for (i=0; i<portCount; i++) {
      if (sortedIndices[i] != i+1) {
        System.out.println("index[" + i + "]=" + sortedIndices[i]);
        System.out.println("Error in portIndexReordering: inconsistent indices.");
        return;
      }
    }

    // Only the outer array is cloned; the old rows stay readable because sParams is reassigned to
    // a new array below instead of being written in place.
    Complex oldParams[][] = sParams.clone();
    int freqCount = sParams[0].length;
    sParams = new Complex[portCount*portCount][freqCount];
    System.out.println("Port reindexing");
    // indices are shifted to start from 0 here
    for (k=0; k<freqCount; k++) {
      for (i=0; i<portCount; i++) {
        for (j=0; j<portCount; j++) {
          // New entry (i, j) takes old entry (indices[i], indices[j]); for a 2-port with {2,1},
          // new S11 is old S22 and new S12 is old S21.
          sParams[i * portCount + j][k] =
              new Complex(oldParams[(indices[i]-1) * portCount + (indices[j]-1)][k]);
        }
      }
    }
    // GPOF fits from an earlier resample are not redone here and still follow the old order.
    initResamplers();  // resampling follows the new order
  }

  /**
   * Copies the real and imaginary parts into a Jampack Z; fitTraces uses it to hand samples to
   * GPOF0.
   */
  public Z toZ(Complex c) {
    return new Z(c.real(), c.imag());
  }

  /**
   * Inverse of toZ, from a Jampack Z back to a Complex.
   */
  public Complex fromZ(Z z) {
    return new Complex(z.re, z.im);
  }

  /**
   * Keys and values are boxed, and a repeated index replaces the earlier value, as Hashtable.put
   * does.
   */
  public final void cacheValue(int paramIndex, double paramValue) {
    this.cache.put(Integer.valueOf(paramIndex), Double.valueOf(paramValue));
  }
  /**
   * Sets the trace indices used by fitTraces and getResponses; the clone keeps later changes to
   * the caller's array out.
   */
  public final void cloneIndices(int[] indices) {
    fitIndices = indices.clone();
  }

  /**
   * Picks a divisor from the base-10 log of the last frequency, treated as the largest, and
   * renames the unit to match; for Hz data ending at 2.5e9, log10 is about 9.4, so every value is
   * divided by 1e9 and the unit becomes GHz.
   */
  public final void normalizeFrequencyUnit() {
    double mF = frequencies[frequencies.length-1];
    double logF = Math.log10(mF);
    double s = 1;

    // The thresholds are 6, 3 and 1; a last frequency of 10 or less keeps s at 1, so the values
    // and the unit stay as they are.
    if (logF > 6) {
      s = 1e9;
      if (frequencyUnit.startsWith("H")) frequencyUnit = "GHz";
      else if (frequencyUnit.startsWith("K")) frequencyUnit = "THz";
    } else if (logF > 3) {
      s = 1e6;
      if (frequencyUnit.startsWith("H")) frequencyUnit = "MHz";
      else if (frequencyUnit.startsWith("K")) frequencyUnit = "GHz";
      else if (frequencyUnit.startsWith("M")) frequencyUnit = "THz";
    } else if (logF > 1) {
      s = 1e3;
      if (frequencyUnit.startsWith("H")) frequencyUnit = "KHz";
      else if (frequencyUnit.startsWith("K")) frequencyUnit = "MHz";
      else if (frequencyUnit.startsWith("M")) frequencyUnit = "GHz";
      else if (frequencyUnit.startsWith("G")) frequencyUnit = "THz";
    }
    // The resamplers are not rebuilt here; initResamplers builds them from the values and unit
    // current when it runs.
    for (int i=0; i<frequencies.length; i++) frequencies[i] /= s;
  }

  /**
   * Returns the live array rather than a copy, so changes made by the caller alter the network.
   */
  public final Complex[][] getSParams() { return this.sParams; }
  public final Complex[] getSRow(int row) { return this.sParams[row]; }
  /**
   * Gives the same values as getFrequenciesHz: each frequency times the unit's scale, in a new
   * array.
   */
  public final double[] getFrequenciesScaled() {
    double[] freqs = new double[frequencies.length];
    for (int i=0; i<freqs.length; i++) freqs[i] = frequencies[i]*this.getFrequencyScale();
    return freqs;
  }
  /**
   * Returns the multiplier from frequencyUnit to Hz, for example 1e9 for GHz.
   */
  public final double getUnitScale() { return this.getFrequencyScale(); }

  /**
   * Resamples at the network's own points, given in Hz; the trace values come from the resamplers
   * and the GPOF fits are rebuilt.
   */
  public final void resampleAtCurrentFrequencies() {
    resample(getFrequenciesHz());
  }

  /**
   * Builds count evenly spaced points in Hz starting at 0; count 3 with interval 1e6 gives 0, 1e6
   * and 2e6 Hz.
   */
  public final void resampleLinear(int count, double interval) {
    double[] freqs = new double[count];
    for (int i=0;i<count;i++)
      freqs[i] = i*interval;
    resample(freqs);
  }

  // samplingPoints in Hz; the frequencies stay in the network's unit
  private void resample(double[] samplingPoints) {
    // Each trace is replaced by a new array taken from its resampler, and the resamplers are not
    // rebuilt here, so repeated resampling draws on the data present at the last initResamplers
    // call.
    for (int i=0; i<sParams.length; i++) {
      sParams[i] = new Complex[samplingPoints.length];
      for (int j=0; j<samplingPoints.length; j++) {
        sParams[i][j] =
          resamplers[i].sampleAt(samplingPoints[j]);
      }
    }
    // Converted back from Hz to frequencyUnit so the stored frequencies keep their unit; 2e6 Hz
    // becomes 2 when the unit is MHz.
    frequencies = samplingPoints.clone();
    for (int i=0; i<frequencies.length; i++) frequencies[i] /= getFrequencyScale();
    // The fits use the new grid, so it needs at least two points to give a step.
    fitTraces();
  }

  // one GPOF fit per trace on the resampled trace, the frequency step as interval
  private void fitTraces() {
    // A fresh array is made each time, so fits from an earlier resampling are dropped.
    gpofModels = new GPOF0[sParams.length];
    for (int i=0; i<sParams.length; i++) {
      // A trace is fitted when no indices were set or when its number appears in fitIndices; with
      // {1, 2} only traces 1 and 2 are fitted and the rest stay null.
      boolean wanted = (fitIndices == null);
      for (int k=0; fitIndices != null && k < fitIndices.length; k++) wanted |= (fitIndices[k] == i);
      if (!wanted) continue;
      Vector samples = new Vector();
      for (int j=0; j<sParams[i].length; j++) samples.addElement(toZ(sParams[i][j]));
      // The interval is the gap between the first two frequencies in frequencyUnit, not Hz, so the
      // grid is taken as evenly spaced, like the one resampleLinear makes.
      gpofModels[i] = new GPOF0(samples, -1, frequencies[1] - frequencies[0], 1);
      gpofModels[i].fit();
    }
  }

  // the S traces of the output channels given to cloneIndices; all when none were given
  public final Complex[][] getResponses() {
    // With no indices the live sParams is returned; otherwise the chosen rows are shared with
    // sParams, not copied, in the order given.
    if (fitIndices == null) return sParams;
    Complex[][] responses = new Complex[fitIndices.length][];
    for (int i=0; i<fitIndices.length; i++) responses[i] = sParams[fitIndices[i]];
    return responses;
  }

  // the GPOF fits of the last resampling, indexed by trace
  public final GPOF0[] getGpofModels() {
    // Null until the first resample; entries not chosen through fitIndices are null.
    return gpofModels;
  }

  // builds one resampler per S-parameter trace
  private void initResamplers() {
    // The scale goes with each resampler because resample queries them with points in Hz while
    // frequencies hold values in frequencyUnit.
    double scaling = getFrequencyScale();
    System.out.println("Building resamplers with frequency unit: " + frequencyUnit + ", scale: " + scaling);
    // Sized by the trace count, so it has to be rebuilt after anything that replaces sParams, as
    // the readers and reindexPorts do.
    resamplers = new ComplexResampler[sParams.length];
    for (int i=0; i<sParams.length; i++) {
      resamplers[i] = new ComplexResampler(this.frequencies, sParams[i], scaling);
    }
  }
  
  /**
   * iParam / portN picks the family, 0 for S, 1 for Y and 2 for Z, and iParam % portN picks the
   * trace, where portN is the trace count; for a 2-port, iParam 5 gives Y trace 1, which is Y12. Y
   * and Z must be built by zToY or sToZ first, and any other family number returns zeros.
   */
  public final double[] getPortData(int iParam, String dataType) {
    int portN = sParams.length;
    double[] values = new double[frequencies.length];
    int paramType = iParam / portN;
    int index = iParam % portN;
    if (paramType == 0) {
      // dataType is matched without regard to case: Real, Imag, dB, or Phase in degrees; any other
      // word gives the linear magnitude.
      if (dataType.equalsIgnoreCase("Real"))
        for (int i=0; i < frequencies.length; i++)  values[i] = sParams[index][i].real();
      else if (dataType.equalsIgnoreCase("Imag"))
        for (int i=0; i < frequencies.length; i++)  values[i] = sParams[index][i].imag();
      else if (dataType.equalsIgnoreCase("dB"))
        for (int i=0; i < frequencies.length; i++)  values[i] = 20 * Arithmetic.log10(sParams[index][i].abs());
      else if (dataType.equalsIgnoreCase("Phase"))
        for (int i=0; i < frequencies.length; i++)  values[i] = sParams[index][i].arg() * 180  / Math.PI;
      else for (int i=0; i < frequencies.length; i++)  values[i] = sParams[index][i].abs();
      return values;
    } else if (paramType == 1) {
      if (dataType.equalsIgnoreCase("Real"))
        for (int i=0; i < frequencies.length; i++)  values[i] = yParams[index][i].real();
      else if (dataType.equalsIgnoreCase("Imag"))
        for (int i=0; i < frequencies.length; i++)  values[i] = yParams[index][i].imag();
      else if (dataType.equalsIgnoreCase("dB"))
        for (int i=0; i < frequencies.length; i++)  values[i] = 20 * Arithmetic.log10(yParams[index][i].abs());
      else if (dataType.equalsIgnoreCase("Phase"))
        for (int i=0; i < frequencies.length; i++)  values[i] = yParams[index][i].arg() * 180  / Math.PI;
      else for (int i=0; i < frequencies.length; i++)  values[i] = yParams[index][i].abs();
      return values;
    } else if(paramType == 2) {
      if (dataType.equalsIgnoreCase("Real"))
        for (int i=0; i < frequencies.length; i++)  values[i] = zParams[index][i].real();
      else if (dataType.equalsIgnoreCase("Imag"))
        for (int i=0; i < frequencies.length; i++)  values[i] =  zParams[index][i].imag();
      else if (dataType.equalsIgnoreCase("dB"))
        for (int i=0; i < frequencies.length; i++)  values[i] = 20 * Arithmetic.log10(zParams[index][i].abs());
      else if (dataType.equalsIgnoreCase("Phase"))
        for (int i=0; i < frequencies.length; i++)  values[i] = zParams[index][i].arg() * 180  / Math.PI;
      else for (int i=0; i < frequencies.length; i++)  values[i] = zParams[index][i].abs();
      return values;
    } else return (values);
  }

  /**
   * Jampack's get and put read a global base index, and the conversions below index from 0, so
   * each of them calls this first; a failure is printed and the conversion goes on.
   */
  private static void resetBaseIndex() {
    try {
      if (Parameters.getBaseIndex() == 0) return;
      else Parameters.setBaseIndex(0);
      return;
    } catch (Exception e) { System.out.println("Error: " + e.toString()); return; }
  }

  // y-parameter to z-parameter
  //***************************************************************************
  private void yToZ() {
    resetBaseIndex();
    zParams = new Complex[portCount*portCount][frequencies.length];
    for(int n=0; n<frequencies.length; n++) {
      // Trace i goes to row i / portCount and column i % portCount, which is the layout of
      // sParams.
      Zmat yMatrix = new Zmat(portCount, portCount);
      for (int i = 0; i < portCount*portCount; i++) {
        int j = i % portCount;
        int k = (i - j)/portCount;
        yMatrix.put(k, j, new Z(yParams[i][n].real(), yParams[i][n].imag()));
      }

      try {
        // Z is the inverse of Y, one frequency at a time; a singular matrix or any other failure
        // prints the error and stops the loop, leaving the remaining frequencies null.
        Zmat zMatrix = Inv.o(yMatrix);
        for (int i = 0; i < portCount*portCount; i++) {
          int j = i % portCount;
          int k = (i - j)/portCount;
          zParams[i][n] = new Complex(zMatrix.get(k,j).re, zMatrix.get(k,j).im);
        }
      }
      catch (Exception e) {
        System.out.println("Error: " + e.toString());
        break;
      }
    }
    // Chained, so Y input ends up as S, with the intermediate Z kept alongside.
    this.zToS();
  }// yToZ

  // z-parameter to s-parameter
  //***************************************************************************
  private void zToS() {
    // Computes S = (Z/R0 + I)^-1 (Z/R0 - I) per frequency, with R0 the reference impedance; a
    // 1-port with Z 100 and R0 50 gives left 3, right 1 and S = 1/3.
    resetBaseIndex();
    sParams = new Complex[portCount*portCount][frequencies.length];
    for(int n=0; n<frequencies.length; n++) {
      Zmat MtrxLeft = new Zmat(portCount, portCount);
      Zmat MtrxRight = new Zmat(portCount, portCount);

      for (int i=0; i<portCount*portCount; i++) {
        int j = i % portCount;
        int k = (i - j)/portCount;
        // Only the diagonal gets the identity added or subtracted; the off-diagonal entries are
        // the same normalized Z in both matrices.
        if (k == j) {
          MtrxLeft.put(k, j, new Z(zParams[i][n].real()/ referenceImpedance + 1, zParams[i][n].imag()/ referenceImpedance));
          MtrxRight.put(k, j, new Z(zParams[i][n].real()/ referenceImpedance - 1, zParams[i][n].imag()/ referenceImpedance));
        } else {
          MtrxLeft.put(k, j, new Z(zParams[i][n].real()/ referenceImpedance, zParams[i][n].imag()/ referenceImpedance));
          MtrxRight.put(k, j, new Z(zParams[i][n].real()/ referenceImpedance, zParams[i][n].imag()/ referenceImpedance));
        }
      }
      try {
        // Inverse first, then the product; Jampack errors stop the loop as in yToZ.
        Zmat sMatrix = Times.o(Inv.o(MtrxLeft), MtrxRight);

        for (int i=0; i<portCount*portCount; i++) {
          int j = i % portCount;
          int k = (i - j)/portCount;
          sParams[i][n] = new Complex(sMatrix.get(k,j).re, sMatrix.get(k,j).im);
        }
      }
      catch (Exception e) {
        System.out.println("Error: " + e.toString());
        break;
      }
    }
  }  // zToS

  // s-parameter to z-parameter
  //***************************************************************************
  public final void sToZ() {
    // Computes Z = R0 (I - S)^-1 (I + S); S = 1/3 with R0 50 gives left 4/3, right 2/3 and Z =
    // 100, undoing the zToS example.
    resetBaseIndex();
    zParams = new Complex[portCount*portCount][frequencies.length];
    for(int n=0; n<frequencies.length; n++) {
      Zmat MtrxLeft = new Zmat(portCount, portCount);
      Zmat MtrxRight = new Zmat(portCount, portCount);

      for (int i=0; i<portCount*portCount; i++) {
        int j = i % portCount;
        int k = (i - j)/portCount;
        // Right holds I - S, so its off-diagonal entries are negated and each diagonal entry is 1
        // minus the S entry.
        if (k == j) {
          MtrxLeft.put(k, j, new Z(1 + sParams[i][n].real(), sParams[i][n].imag()));
          MtrxRight.put(k, j, new Z(1 - sParams[i][n].real(), - sParams[i][n].imag()));
        } else {
          MtrxLeft.put(k, j, new Z(sParams[i][n].real(), sParams[i][n].imag()));
          MtrxRight.put(k, j, new Z(-sParams[i][n].real(), - sParams[i][n].imag()));
        }
      }

      try {
        // When I - S has no inverse, for example a 1-port with S = 1, the exception stops the
        // loop.
        Zmat zMatrix = Times.o(Inv.o(MtrxRight), MtrxLeft);

        for (int i=0; i<portCount*portCount; i++) {
          int j = i % portCount;
          int k = (i - j)/portCount;
          zParams[i][n] = new Complex(referenceImpedance * zMatrix.get(k,j).re, referenceImpedance * zMatrix.get(k,j).im);
        }
      }
      catch (Exception e) {
        System.out.println("Error: " + e.toString());
        break;
      }
    }
  }  // sToZ


  // *******************************************************************
  public final void zToY() {
    // Z is always recomputed from S first, so any earlier zParams are replaced.
    sToZ();
    
    // invert Z to get Y
    resetBaseIndex();
    yParams = new Complex[portCount*portCount][frequencies.length];
    for(int n=0; n<frequencies.length; n++) {
      Zmat zMatrix = new Zmat(portCount, portCount);
      for (int i = 0; i < portCount*portCount; i++) {
        int j = i % portCount;
        int k = (i - j)/portCount;
        zMatrix.put(k, j, new Z(zParams[i][n].real(), zParams[i][n].imag()));
      }

      try {
        // Y is the inverse of Z per frequency; failures stop the loop as in the other conversions.
        Zmat yMatrix = Inv.o(zMatrix);
        for (int i = 0; i < portCount*portCount; i++) {
          int j = i % portCount;
          int k = (i - j)/portCount;
          yParams[i][n] = new Complex(yMatrix.get(k,j).re, yMatrix.get(k,j).im);
        }
      }
      catch (Exception e) {
        System.out.println("Error: " + e.toString());
        break;
      }
    }
  }// zToY


  /**
   * Reads headerless Touchstone-style data: the format comes from dataType (MA, DB or RI, matched
   * exactly) instead of an option line, and the unit is Hz, the reference 50 ohms and the type S.
   */
  public final void readTabular(String filename, String dataType) {
    String str = "", nextStr = "";
    Vector dataRecords = new Vector();
    int nAvailableFreqs = 0;   // number of frequencies
    frequencyUnit = "Hz";  // default frequency unit
    paramType = "S";   // default S-parameter

    referenceImpedance = 50;  // default reference impedance
    int headWS = 0;         // headers' word stream count
    int dataWS = 0;         // data's word stream count
    StringTokenizer token;

    try (BufferedReader dataIn = new BufferedReader(new FileReader(filename))) {

      while ((str = dataIn.readLine()) != null) {
        if (str.startsWith("!") || str.startsWith(".") || str.trim().equals("")) { }
        else {
          // Trailing comments are cut off before the tokens are counted.
          if (str.indexOf("!") >= 0)
            str = str.substring(0, str.indexOf("!"));
          token = new StringTokenizer(str);
          // The first data line sets headWS, the token count that marks the start of each record.
          if (nAvailableFreqs == 0) {
            if (headWS == 0 && dataWS == 0) {
              headWS = dataWS = token.countTokens();
              nextStr = str;
              nAvailableFreqs = nAvailableFreqs + 1;
            }
          }   // if (nAvailableFreqs == 0)
          else if (nAvailableFreqs == 1) {
            // While only the first record is open, shorter lines are continuations and their
            // tokens add to dataWS, the full record size; a 4-port record of 9, 8, 8 and 8 tokens
            // gives dataWS 33.
            if (token.countTokens() < headWS) {
              dataWS = dataWS + token.countTokens();
              nextStr = nextStr + " " + str;
            } else {
              dataRecords.addElement(nextStr);
              nextStr = str;
              nAvailableFreqs = nAvailableFreqs + 1;
            }
          }   // else if (nAvailableFreqs == 1)
          else {
            // From the third record on, only a line with exactly headWS tokens starts a new
            // record; any other line is appended, and dataWS is no longer updated.
            if (token.countTokens() == headWS) {   // resume a new data set
              dataRecords.addElement(nextStr);
              nextStr = str;
              nAvailableFreqs = nAvailableFreqs + 1;
            }
            else {
              nextStr = nextStr + " " + str;
            }
          }  // else if (nAvailableFreqs > 1)

          if (str.startsWith("!Noise") || str.startsWith("!noise")) {
            break;   // get out of the while loop
          }
        }    // (not comment line) or (not empty line)
      }    // while ((str = dataIn.readLine())!=null)
      // The record still being gathered when the file ends is stored here, so the last record also
      // lands in dataRecords.
      dataRecords.addElement(nextStr);  // append the last data set
    }  catch (Exception e) {
      System.out.println("ERROR in reading the input file " + e.toString());
      return;
    }

    // Each record is a frequency plus two numbers per parameter: dataWS 9 gives (9-1)/2 = 4 and
    // portCount 2, and dataWS 33 gives 16 and portCount 4.
    portCount = (int) Math.sqrt((dataWS-1)/2);
    frequencies = new double[nAvailableFreqs];

    if (paramType.equals("S"))
      sParams = new Complex[portCount*portCount][nAvailableFreqs];
    else if (paramType.equals("Y")) yParams = new Complex[portCount*portCount][nAvailableFreqs];
    else if (paramType.equals("Z")) zParams = new Complex[portCount*portCount][nAvailableFreqs];

    double[] dataTemp = new double[dataWS-1];  // values following the frequency in a record
    Complex TempComplex = new Complex(0,0);

    try {
      for (int i = 0; i < dataRecords.size(); i++) {
        str = (String) dataRecords.elementAt(i);
        token = new StringTokenizer(str);
        // The first token is the frequency; the rest fill dataTemp in file order.
        frequencies[i]  = Double.valueOf(token.nextToken().trim()).doubleValue();
        for (int j =0; j < dataWS-1; j++) {
          dataTemp[j] = Double.valueOf(token.nextToken().trim()).doubleValue();
        }
        for (int j = 0; j < portCount*portCount; j++) {
          // A pair is magnitude and angle in degrees for MA, dB and degrees for DB, and real and
          // imaginary for RI; DB -6 at 90 degrees gives about 0 + 0.501i.
          if (dataType.equals("MA")) {
            TempComplex = new Complex(dataTemp[2*j]
                * Math.cos(Math.PI/180 * dataTemp[2*j+1]),
                    dataTemp[2*j] * Math.sin(Math.PI/180 * dataTemp[2*j+1]));
          } else if (dataType.equals("DB")) {
              double magnitude = Math.pow(10.0, dataTemp[2*j] /20); // linear magnitude
              TempComplex = new Complex(magnitude * Math.cos(Math.PI/180 * dataTemp[2*j+1]),
                    magnitude * Math.sin(Math.PI/180 * dataTemp[2*j+1]));
            } else if (dataType.equals("RI"))
                TempComplex = new Complex(dataTemp[2*j], dataTemp[2*j+1]);
          // recordIndex turns the file order into the row-major slot; only 2-ports differ.
          int k = recordIndex(j);
          if (paramType.equals("S"))  sParams[k][i] = new Complex(TempComplex);
          else if (paramType.equals("Z"))   zParams[k][i] = new Complex(TempComplex);
          else if (paramType.equals("Y"))   yParams[k][i] = new Complex(TempComplex);
        }
      }
      // Y passes through yToZ and zToS, Z through zToS, so sParams is filled before the resamplers
      // are built.
      if (paramType.equals("Y")) yToZ();
      else if (paramType.equals("Z")) zToS();
      paramType = "S";
      this.initResamplers();
    } catch (Exception e) {
      System.out.println("error: " + e.toString());
    } // try
    return;
  } // readTabular

  // **********************************************************************
  public final void readTouchstone(String filename) {
    String str = "", nextStr = "";
    Vector dataRecords = new Vector();
    int nAvailableFreqs = 0;   // number of frequencies
    // RI applies when the option line gives no format.
    String formatType = "RI";  // default data format

    int headWS = 0;         // headers' word stream count
    int dataWS = 0;         // data's word stream count

    StringTokenizer token;

    try (BufferedReader dataIn = new BufferedReader(new FileReader(filename))) {
      while ((str = dataIn.readLine()) != null) {
        if (str.startsWith("!") || str.trim().equals("")) { }
        else {
          // The option line is uppercased, so the unit is stored as, for example, GHZ;
          // getFrequencyScale reads only its first letter.
          if (str.startsWith("#")) {
            token = new StringTokenizer(str.toUpperCase().split("!")[0]);  // without a comment
            token.nextToken();
            while (token.hasMoreTokens()) {  // each field may be left out
              String option = token.nextToken();
              // Fields are recognized by value, not position: anything ending in HZ is the unit,
              // S, Y or Z the type, MA, DB or RI the format, and R takes the next token as the
              // reference impedance; other tokens are ignored.
              if (option.endsWith("HZ")) frequencyUnit = option;
              else if (option.equals("S") || option.equals("Y") || option.equals("Z")) paramType = option;
              else if (option.equals("MA") || option.equals("DB") || option.equals("RI")) formatType = option;
              else if (option.equals("R")) referenceImpedance = Double.valueOf(token.nextToken()).doubleValue();
            }
          } else {
            if (str.indexOf("!") >= 0)
              str = str.substring(0, str.indexOf("!"));
            token = new StringTokenizer(str);
            // Records are grouped as in readTabular, with the first line's token count marking the
            // start of each record.
            if (nAvailableFreqs == 0) {
              if (headWS == 0 && dataWS == 0) {
                headWS = dataWS = token.countTokens();
                nextStr = str;
                nAvailableFreqs = nAvailableFreqs + 1;
              }
            }   // if (nAvailableFreqs == 0)
            else if (nAvailableFreqs == 1) {
              if (token.countTokens() < headWS) {
                dataWS = dataWS + token.countTokens();
                nextStr = nextStr + " " + str;
              } else {
                dataRecords.addElement(nextStr);
                nextStr = str;
                nAvailableFreqs = nAvailableFreqs + 1;
              }
            }   // else if (nAvailableFreqs == 1)
            else {
              if (token.countTokens() == headWS) {   // resume a new data set
                dataRecords.addElement(nextStr);
                nextStr = str;
                nAvailableFreqs = nAvailableFreqs + 1;
              } else {
                nextStr = nextStr + " " + str;
              }
            }  // else if (nAvailableFreqs > 1)

            if (str.startsWith("!Noise") || str.startsWith("!noise")) {
              break;   // get out of the while loop
            }
          }  // not starting with "#"
        }    // (not comment line) or (not empty line)
      }    // while ((str = dataIn.readLine())!=null)
      dataRecords.addElement(nextStr);  // append the last data set
    }  catch (Exception e) {
      System.out.println("ERROR in reading the input file " + e.toString());
      return;
    }

    // portCount comes from the record size as in readTabular; 9 tokens give a 2-port.
    portCount = (int) Math.sqrt((dataWS-1)/2);
    frequencies = new double[nAvailableFreqs];

    if (paramType.equals("S"))
      sParams = new Complex[portCount*portCount][nAvailableFreqs];
    else if (paramType.equals("Y")) yParams = new Complex[portCount*portCount][nAvailableFreqs];
    else if (paramType.equals("Z")) zParams = new Complex[portCount*portCount][nAvailableFreqs];

    double[] dataTemp = new double[dataWS-1];  // values following the frequency in a record
    Complex TempComplex = new Complex(0,0);

    try {
      for (int i = 0; i < dataRecords.size(); i++) {
        str = (String) dataRecords.elementAt(i);

        token = new StringTokenizer(str);
        frequencies[i]  = Double.valueOf(token.nextToken().trim()).doubleValue();
        for (int j =0; j < dataWS-1; j++) {
          dataTemp[j] = Double.valueOf(token.nextToken().trim()).doubleValue();
        }

        for (int j = 0; j < portCount*portCount; j++) {
          // Same pair decoding as in readTabular, with the format taken from the option line.
          if (formatType.equals("MA")) {
            TempComplex = new Complex(dataTemp[2*j]
                * Math.cos(Math.PI/180 * dataTemp[2*j+1]),
                    dataTemp[2*j] * Math.sin(Math.PI/180 * dataTemp[2*j+1]));
          } else if (formatType.equals("DB")) {
            double magnitude = Math.pow(10.0, dataTemp[2*j] /20); // linear magnitude
            TempComplex = new Complex(magnitude * Math.cos(Math.PI/180 * dataTemp[2*j+1]),
                      magnitude * Math.sin(Math.PI/180 * dataTemp[2*j+1]));
          } else if (formatType.equals("RI"))
            TempComplex = new Complex(dataTemp[2*j], dataTemp[2*j+1]);
          // For a 2-port, the file order S11 S21 S12 S22 is mapped onto the row-major slots.
          int k = recordIndex(j);
          if (paramType.equals("S"))  sParams[k][i] = new Complex(TempComplex);
          else if (paramType.equals("Z"))   zParams[k][i] = new Complex(TempComplex);
          else if (paramType.equals("Y"))   yParams[k][i] = new Complex(TempComplex);
        }
      }
      // After conversion the stored type is S, and the resamplers are built from it.
      if (paramType.equals("Y")) yToZ();
      else if (paramType.equals("Z")) zToS();
      paramType = "S";
      this.initResamplers();
    } catch (Exception e) {
      System.out.println("error: " + e.toString());
    } // try
    return;
  } // readTouchstone


  //--------------------------------------------------------------------------
  // Load S parameters from a CITI file
  //--------------------------------------------------------------------------
  public final void readCitiFile(String filename) {
    String str = "";
    boolean[] isRealImag = null; //true if real/imaginary
    int nAvailableFreqs = 0;   // number of frequencies
    int paramCount = 0;  // index number to parse variable names
    int startingSndx = 0; // index number for the 1st param data
    frequencyUnit = "HZ";  // default frequency unit

    String S1 = "";
    Vector NameStrings = new Vector();
    Vector DataStrings = new Vector();

    StringTokenizer token ;

    // fpl marks segment-list frequencies, vbl variable-list frequencies and sbl a data block;
    // index_fpl counts lines within the current one, and endCount counts the data blocks that have
    // ended.
    int flag_fpl = 0, flag_vbl = 0, flag_sbl = 0, index_fpl = 0, endCount = 0;

    // potentially two sets of data: one set from segment list, another from
    // variable list.

    try (BufferedReader CitiDataIn = new BufferedReader(new FileReader(filename))) {

      while ((str = CitiDataIn.readLine()) != null) {

        // First get all the important information from the variable locations
        if (!str.startsWith("#")) {  // not commented line

          // The last token of VAR is the point count, which sizes the arrays allocated when a list
          // begins.
          if (str.toUpperCase().startsWith("VAR ")) {
            token = new StringTokenizer(str);
            while(token.hasMoreTokens()) { S1 = token.nextToken(); } // get the
            // last token S1
            nAvailableFreqs = Integer.valueOf(S1.trim()).intValue();
          } else if (str.toUpperCase().startsWith("DATA")) {
            // Each DATA line adds a name and a format in file order, and data block n belongs to
            // DATA entry n.
            token = new StringTokenizer(str);
            token.nextToken();     // get the 1st token of "DATA"
            NameStrings.addElement(token.nextToken().trim()); // "S[1,1]"
            DataStrings.addElement(token.nextToken().trim()); // "MAG/ANG"
          } else if (str.toUpperCase().startsWith("VAR_LIST_BEGIN")) {
            // Counts the DATA entries named S[...] or S; startingSndx becomes the first of them,
            // with 5000 only a start value above any index, and the S entries are taken as running
            // on from there.
            paramCount = 0;
            startingSndx = 5000;  // use this big number
            for(int i = 0; i < NameStrings.size(); i++) {
              if (((String) NameStrings.elementAt(i)).startsWith("S[") ||
                  ((String) NameStrings.elementAt(i)).equals("S")) {
                  if (i < startingSndx) startingSndx = i;
                  paramCount++;
                }
            }
            // portCount is the square root of the S entry count, so 4 entries give 2 ports.
            portCount = (int) Math.sqrt(paramCount);
            isRealImag = new boolean[paramCount];
            frequencies = new double[nAvailableFreqs];
            sParams = new Complex[paramCount][nAvailableFreqs];
            for (int i = startingSndx; i < startingSndx + paramCount; i++) {
                String dType = (String) DataStrings.elementAt(i);
                // Formats starting with MAG, or equal to MA or DB, mean magnitude and angle; all
                // others are read as real and imaginary.
                if(dType.toUpperCase().startsWith("MAG") || dType.equalsIgnoreCase("MA") || dType.equalsIgnoreCase("DB"))
                  isRealImag[i - startingSndx] = false;
                else
                  isRealImag[i - startingSndx] = true;
              }

              flag_fpl = 0;
              // From here each line that is not a keyword is one frequency value.
              flag_vbl = 1;
              flag_sbl = 0;
              index_fpl = 0;

          } else if (str.toUpperCase().startsWith("VAR_LIST_END")) {

              // Block counting starts again from zero once the frequency list ends.
              endCount = 0;

          } else if (str.toUpperCase().startsWith("SEG_LIST_BEGIN")) {
              // Same setup as for the variable list, except that the names are compared in upper
              // case.
              paramCount = 0;
              startingSndx = 5000;
              for(int i = 0; i < NameStrings.size(); i++) {
                if (((String) NameStrings.elementAt(i)).toUpperCase().startsWith("S[") ||
                    ((String) NameStrings.elementAt(i)).toUpperCase().equals("S")) {
                  if (i < startingSndx) startingSndx = i;
                  paramCount++;
                }
              }
              portCount = (int) Math.sqrt(paramCount);
              isRealImag = new boolean[paramCount];
              frequencies = new double[nAvailableFreqs];
              sParams = new Complex[paramCount][nAvailableFreqs];
              for (int i = startingSndx; i < startingSndx + paramCount; i++) {
                String dType = (String) DataStrings.elementAt(i);
                if(dType.toUpperCase().startsWith("MAG") || dType.equalsIgnoreCase("MA") || dType.equalsIgnoreCase("DB"))
                  isRealImag[i - startingSndx] = false;
                else
                  isRealImag[i - startingSndx] = true;
              }

              // In segment mode a line gives a start and a stop, and the frequencies are spread
              // evenly between them.
              flag_fpl = 1;
              flag_vbl = 0;
              flag_sbl = 0;
              index_fpl = 0;

          } else if (str.toUpperCase().startsWith("SEG_LIST_END")) {

              endCount = 0;

          } else if (str.toUpperCase().startsWith("BEGIN")) {

              flag_fpl = 0;
              flag_vbl = 0;
              // Each block starts its own line count at frequency 0.
              flag_sbl = 1;
              index_fpl = 0;

          } else if (str.toUpperCase().startsWith("END")) {

              // Blocks are counted from 0 in DATA order, so reading stops once the last S block
              // has ended; with S entries at 0..3, the fourth END stops the loop.
              endCount++;
              if(endCount - startingSndx == paramCount) break;

          } else if (flag_fpl != 0 || flag_vbl != 0 || flag_sbl != 0) {

            if (flag_fpl != 0) {

              token = new StringTokenizer(str);
              // Skips the first token; the next two are the start and the stop.
              token.nextToken();

              double freq_start = Double.valueOf(token.nextToken().trim()).doubleValue();
              double freq_stop = Double.valueOf(token.nextToken().trim()).doubleValue();

              for(int i=0;i<nAvailableFreqs;i++) {
                // The spacing includes both ends: start 1e9, stop 2e9 and 3 points give 1e9, 1.5e9
                // and 2e9.
                frequencies[i]  = freq_start+i*(freq_stop-freq_start)/(nAvailableFreqs-1);
              }
            }

            if (flag_vbl != 0) {

              // One value per line, stored in order; frequencyUnit is HZ here, so these are taken
              // as Hz.
              double v = Double.valueOf(str.trim()).doubleValue();
              frequencies[index_fpl] = v;

            }

            if (flag_sbl != 0) {

              double data_re, data_im;

              // Data lines are comma-separated pairs.
              token = new StringTokenizer(str, ",");
              data_re = Double.valueOf(token.nextToken().trim()).doubleValue();
              data_im = Double.valueOf(token.nextToken().trim()).doubleValue();

              // Blocks belonging to DATA entries before the first S entry are read and dropped.
              if (endCount >= startingSndx) {
                // The name S[i,j] decides the slot, not the order of the blocks.
                int k = citiIndex((String) NameStrings.elementAt(endCount), endCount-startingSndx);

                if(isRealImag[endCount-startingSndx]) //real imaginary data
                  sParams[k][index_fpl] = new Complex(data_re, data_im);
                else {
                  // DB is first turned into a linear magnitude: 20 dB gives 10.
                  if (((String) DataStrings.elementAt(endCount)).equalsIgnoreCase("DB"))
                    data_re = Math.pow(10.0, data_re / 20);   // linear magnitude
                  sParams[k][index_fpl] = new Complex(
                      data_re * Math.cos(data_im * Math.PI / 180.0),
                      data_re * Math.sin(data_im * Math.PI / 180.0));
                }
              }
            }
            // Counts lines in every mode, giving the frequency index for the next line.
            index_fpl = index_fpl + 1;
          }
        }
      }  // while ((str = dataIn.readLine())!= null)

    } catch (Exception e) {
      // A parse error ends reading and leaves whatever arrays were filled so far.
      System.out.println("ERROR in parsing the input file " + e.toString());
    } // try
  } // readCitiFile

  // the place in sParams of the j-th value pair of a Touchstone record: 2-port records are S11 S21 S12 S22
  private int recordIndex(int j) {
    // For a 2-port, j 1 maps to 2 (row 1, column 0) and j 2 maps to 1; every other port count
    // keeps j.
    return (portCount == 2) ? (j % 2) * 2 + j / 2 : j;
  }

  // the place of "S[i,j]" in sParams, (i-1)*portCount+(j-1); the block's position for a plain "S"
  private int citiIndex(String name, int position) {
    // For "S[2,1]" in a 2-port, the row text is "2" and the column "1", giving 1*2 + 0 = 2.
    int comma = name.indexOf(',');
    if (comma < 0) return position;
    return (Integer.parseInt(name.substring(2, comma).trim()) - 1) * portCount
        + Integer.parseInt(name.substring(comma + 1, name.indexOf(']')).trim()) - 1;
  }


  //******************************************************************************
  final double getFrequencyScale() {
    // Check frequency unit
    if (frequencyUnit.toUpperCase().startsWith("K"))
      return unitScales[1];
    // Only the first letter counts, in any case, so MHz and MHZ both give 1e6; a unit without K,
    // M, G or T in front, such as Hz, gives 1.
    if (frequencyUnit.toUpperCase().startsWith("M"))
      return unitScales[2];
    if (frequencyUnit.toUpperCase().startsWith("G"))
      return unitScales[3];
    if (frequencyUnit.toUpperCase().startsWith("T"))
      return unitScales[4];
    else
      return unitScales[0];
  }

  //******************************************************************************
  private double getMagnitude(int index1, int index2, String plotParamType, String plotDataType) {
    // index1 is the trace and index2 the frequency; MA gives the magnitude, DB 20 log10 of it, and
    // any other format the real part, which is the first number of a Touchstone or CITI pair.
    if (plotParamType.equalsIgnoreCase("Y")) {
      double magYij = yParams[index1][index2].abs();
      if (plotDataType.equalsIgnoreCase("MA")) {
        return magYij;                                   // linear magnitude
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return 20 * Arithmetic.log10(magYij);            // magnitude in dB
      } else return yParams[index1][index2].real();      // real part
    } else if (plotParamType.equalsIgnoreCase("Z")) {
      double magZij = this.zParams[index1][index2].abs();
      if (plotDataType.equalsIgnoreCase("MA")) {
        return magZij;                                   // linear magnitude
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return 20 * Arithmetic.log10(magZij);            // magnitude in dB
      } else return this.zParams[index1][index2].real(); // real part
    } else {
      // Anything other than Y or Z reads S.
      double magSij = sParams[index1][index2].abs();
      if (plotDataType.equalsIgnoreCase("MA")) {
        return magSij;                                   // Linear magnitude
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return 20 * Arithmetic.log10(magSij);            // magnitude in dB
      } else return sParams[index1][index2].real();      // real part (simple)
    }
  }

  //******************************************************************************
  private double getPhase(int index1, int index2, String plotParamType, String plotDataType) {
    // MA and DB both give the angle in degrees and any other format the imaginary part, so
    // getMagnitude and getPhase together make one pair in the requested format.
    if (plotParamType.equalsIgnoreCase("Y")) {
      double phYij = yParams[index1][index2].arg() * 180  / Math.PI;
      if (plotDataType.equalsIgnoreCase("MA")) {
        return phYij;                                    // Y-parameter phase [degrees]
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return phYij;                                    // same
      } else return yParams[index1][index2].imag();      // imaginary part
    } else if (plotParamType.equalsIgnoreCase("Z")) {
      double phZij = this.zParams[index1][index2].arg() * 180  / Math.PI;
      if (plotDataType.equalsIgnoreCase("MA")) {
        return phZij;                                    // Z-parameter phase [degrees]
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return phZij;                                    // same
      } else return this.zParams[index1][index2].imag(); // imaginary part
    } else {
      double phSij = sParams[index1][index2].arg() * 180  / Math.PI;
      if (plotDataType.equalsIgnoreCase("MA")) {
        return phSij;                                    // degrees
      } else if (plotDataType.equalsIgnoreCase("DB")) {
        return phSij;                                    // degrees
      } else return sParams[index1][index2].imag();      // imaginary part (simple)
    }
  }
  

  //******************************************************************************
  public final void writeFile ( String outputFormat, String filename,
      String dataFormat) {

    // This local paramType shadows the field, so the file always describes S data, whatever the
    // field holds.
    String paramType = "S";

    String fixed_f = "%10f";
    String fixed_e = "%12.7f";
    String blankS = "%12s";
    DoubleFormatter myDblf = new DoubleFormatter(fixed_f);
    DoubleFormatter myDble = new DoubleFormatter(fixed_e);

    // 1- and 3-ports set the static portsPerLine to their own count; other port counts use
    // whatever value it holds, 4 unless an earlier write changed it.
    if (this.portCount == 1 || this.portCount == 3) portsPerLine = this.portCount;

    try {
      PrintWriter thePrinter = new PrintWriter(new FileWriter(filename));
      if (outputFormat.toUpperCase().startsWith("CITI")) {
        thePrinter.println("CITIFILE A.01.00");
        thePrinter.println("#NA generated by Sample RF Suite");
        thePrinter.println("NAME " + paramType + "DATA");
        thePrinter.println("VAR FREQ MAG " + this.frequencies.length);

        for (int i = 0; i < this.sParams.length; i++) { // variable list

          // Names run in row-major order: for a 2-port, i 2 gives column 1 and row 1 + (2 - 1 +
          // 1)/2 = 2, so S[2,1].
          int colNum = 1+ i % this.portCount; // end with 1
          int rowNum = 1+ (i-colNum+1/*to go back to 0*/)/portCount;
          thePrinter.println("DATA " + paramType + "[" + rowNum + "," + colNum
              + "] " + dataFormat);
        }
        thePrinter.println("VAR_LIST_BEGIN");

        for (int i = 0; i < this.frequencies.length; i++) {
          // The variable list is written in Hz, which matches the HZ unit that readCitiFile
          // assumes.
          thePrinter.println(myDblf.format(this.frequencies[i] * this.getFrequencyScale()));
        }
        thePrinter.println("VAR_LIST_END");

        for (int i = 0; i < this.sParams.length; i++) { // data blocks
          thePrinter.println("BEGIN");
          for (int j = 0; j < this.frequencies.length; j++) {
            // One block per trace in DATA order, each holding one pair per frequency in the chosen
            // format.
            thePrinter.println(myDble.format(getMagnitude(i, j, paramType, dataFormat))
                + ", " + myDble.format(getPhase(i, j, paramType, dataFormat)));
          }
          thePrinter.println("END");
        }
      }
      else { // touchstone
        thePrinter.println("! Touchstone file generated by Sample RF Suite\n");
        // The frequencies below stay in frequencyUnit to match this option line.
        thePrinter.println("# " + frequencyUnit + " " + paramType + " "
            + dataFormat + " R "+ referenceImpedance + "\n");  // # freqUnit sType dataFormat R refImp

        // S-parameter data, portsPerLine value pairs per line

        for (int i = 0; i < this.frequencies.length; i++) {

          thePrinter.print(myDblf.format(this.frequencies[i]));  // frequency

          thePrinter.print(" ");

          for (int j = 0; j < this.sParams.length; j++) {  // S-parameters
            // Same file order as readTouchstone uses, so a 2-port line reads S11 S21 S12 S22.
            int k = recordIndex(j);
            thePrinter.print(myDble.format(getMagnitude(k,i,paramType, dataFormat)));
            thePrinter.print(" ");

            thePrinter.print(myDble.format(getPhase(k, i, paramType, dataFormat)));

            // Breaks the line after every portsPerLine pairs, or after the single pair of a
            // 1-port; a 4-port prints its 16 pairs as four lines of four, the later lines indented
            // by a 12-character blank.
            if (this.sParams.length == 1 ||
                (j > 0 && (j+1) % portsPerLine == 0) ) {
                thePrinter.println();
                if (j < sParams.length-1) thePrinter.print(StringFormatter.format(blankS, " "));
              } else {
                thePrinter.print(" ");
              }
          }

          // Ends the frequency's record; when the last pair has already broken the line, this
          // leaves an empty line, which the readers skip as blank.
          thePrinter.println();
        }
      }
      thePrinter.close();
    } catch (Exception exception) {
      System.out.println("Error: " + exception.toString());
    }

  } // writeFile

  public final String getFrequencyUnit() {
    return frequencyUnit;
  }
  
  /**
   * Returns the live array, in frequencyUnit rather than Hz.
   */
  public final double[] getFrequencies() {
    return frequencies;
  }

  /**
   * Returns a new array with each value times getFrequencyScale, so 2.5 in GHz gives 2.5e9.
   */
  public final double[] getFrequenciesHz() {
    double[] freqsHz = new double[frequencies.length];
    for (int i=0; i<frequencies.length; i++) freqsHz[i] = frequencies[i] * getFrequencyScale();
    return freqsHz;
  }

  public final int getPortCount() {
    return portCount;
  }

}

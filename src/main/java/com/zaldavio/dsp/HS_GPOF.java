/*
 * Parses a sampling step, an optional M0 and residue/pole pairs from the command line, and builds
 * 20 samples of the sum of residue times exp(n·Ts·pole). It feeds those samples to GPOF and prints
 * the residues and poles it recovers, so they can be compared with the ones entered. With no
 * residue/pole groups it uses a single term: residue 1, pole -5.
 */
package com.zaldavio.dsp;

import Jampack.Z;

import java.util.Vector;

/**
 * High-speed I/O Generalized Pencil-of-Function Utility Program
 */
public class HS_GPOF
{
  private static boolean verbose = false;

  public HS_GPOF()
  {
  }

  /**
   * @param args args[0] = M0, args[1] = the sampling step Ts,
   *             followed by groups of residue (re, im) and pole (re, im) values
   */
  public static void main(String[] args)
  {
    Vector samples = new Vector();
    int userSamples = 1;
    double Ts = 1.0;
    int M0 = -1;
    // default residues
    Z[] residues = null;
    // default poles
    Z[] poles = null;
    Z timesExp = new Z();
    Z temp = new Z();
     Z sum = new Z();

    // With no arguments it prints usage and exits with status 0 before any parsing.
    if (args == null || args.length == 0)
    {
      System.out.println("This program expect the following arguments:");
      System.out.println(" <M0> <Ts> <r.re> <r.im> <p.re> <p.im> <r.re> ...");
      System.out.println("where <M> determines the number of image terms");
      System.out.println("  when M>0; If M<0, then it will be automatically decided.");
      System.out.println("      <Ts> is the sampling steps");
      System.out.println("      (r.re, r.im) forms a complex residue value");
      System.out.println("      (p.re, p.im) forms a complex pole value");
      System.out.println("Values r.re, r.im p.re p.im can be repeated.");
      System.exit(0);
    }

    // parse the input
    try
    {
      M0 = (Integer.valueOf(args[0])).intValue();
      Ts = (Double.valueOf(args[1])).doubleValue();

      // Integer division drops leftover values: 7 arguments give (7-2)/4 = 1 group, and the
      // seventh value is ignored.
      userSamples = (args.length - 2) / 4;

      if ( (args != null) && (userSamples > 0))
      {
        residues = new Z[userSamples];
        poles = new Z[userSamples];
        for (int n = 0; n < userSamples; n++)
        {
          double vra = (Double.valueOf(args[2 + 4 * n])).doubleValue();
          double via = (Double.valueOf(args[2 + 4 * n + 1])).doubleValue();
          double vpa = (Double.valueOf(args[2 + 4 * n + 2])).doubleValue();
          double vpb = (Double.valueOf(args[2 + 4 * n + 3])).doubleValue();
          residues[n] = new Z(vra, via);
          poles[n] = new Z(vpa, vpb);
        }
      }
      else
      {
        // Fewer than four values after Ts fall back to the single decaying term 1·exp(-5t).
        userSamples = 1;
        residues = new Z[1];
        poles = new Z[1];
        residues[0] = new Z(1.0, 0);
        poles[0] = new Z( -5.0, 0);
      }

      // print user specified information
      System.out.println("User has specified:");
      System.out.println("  M0 = " + M0);
      System.out.println("  Ts1 = " + Ts);
      System.out.println("" + userSamples + " residue and poles:");
      for (int n = 0; n < userSamples; n++)
        System.out.println("    " + (n + 1) + ": (" + residues[n].re + "," +
                           residues[n].im + ") (" + poles[n].re + "," +
                           poles[n].im + ")");

    }
    catch (Exception e)
    {
      // Any bad number, or a missing Ts (only one argument), ends the program here with status 1.
      System.out.println("Error in parsing arguments: " + e.toString());
      System.exit(1);
    }

    // Sample n is Σ r·e^(n·Ts·p), with the complex exponential formed as e^re·(cos im + i·sin im).
    // For the default term and Ts = 1, sample 2 is exp(-10) ≈ 4.5e-5.
    int testPoints = 20;
    Z[] testSamples = new Z[testPoints];
    for (int n = 0; n < testPoints; n++)
    {
      // The accumulator starts at zero for each sample because Plus writes its result back into
      // sum.
      sum = new Z();
      for (int t = 0; t < userSamples; t++)
      {
        //  timesExp = n * TS * z_pole[i]
        timesExp.Times(n * Ts, poles[t]);
        // temp = (z_mag[i] * exp(timesExp)
        temp.Times(residues[t], new Z(Math.exp(timesExp.re) * Math.cos(timesExp.im),
                                      Math.exp(timesExp.re) * Math.sin(timesExp.im)));
        // sum = sum + (z_mag[i]*exp(timesExp))
        sum.Plus(sum, temp);
      }
      testSamples[n] = new Z(sum);
      samples.addElement(testSamples[n]);
    }

    GPOF gpof;
    // A positive M0 is passed through; zero or a negative value becomes -1, which the inline note
    // describes as half the sample count.
    gpof = new GPOF(samples, M0 > 0 ? M0 : -1, Ts, 1); // -1: half the sample count
    GpofTerm[] terms = gpof.getPoleTerms();
    System.out.println("GPOF has found " + terms.length + " residue and poles:");
    for (int n = 0; n < terms.length; n++)
      System.out.println("    " + (n + 1) + ": (" + terms[n].coeff.re + "," +
                         terms[n].coeff.im + ") (" + terms[n].exponent.re + "," +
                         terms[n].exponent.im + ")");
  } // end of main
} // end of class

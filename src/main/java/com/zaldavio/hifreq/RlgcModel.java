/*
 * Builds the per-unit-length series impedance and shunt admittance matrices of a set of coupled
 * conductors from six symmetric matrices read from a text file, and turns them into a 2N-port
 * admittance matrix at each frequency. parseRlgc must run first: it reads the conductor count and
 * then the lower-triangle rows of each matrix into shared fields, which computeSParameters reads
 * for every frequency point. At each frequency the YZ and ZY products are split into modes, and
 * each mode's propagation constant feeds exponential factors. Those factors give self and transfer
 * blocks, which are flattened into a per-frequency array and wrapped as a "Y" TouchstoneNetwork.
 * Both public methods print exceptions and swallow them.
 */
package com.zaldavio.hifreq;

import Jampack.Eig;
import Jampack.H;
import Jampack.Inv;
import Jampack.Minus;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.math.Zaux;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * A RLGC model of a multi-conductor transmission line. The input of the file
 * includes only half matrices (lower triangles) of inductance, capacitance,
 * resistance, conductance, skin-effect resistance and dielectric loss.
 *
 * The result of the model is a 2N port admittance matrix, where N is the
 * number of coupled transmission lines.
 */
public final class RlgcModel {
    /**
     * The number of mutually coupled transmission lines.
     */
    private int order;
    /**
     * Symmetric order-by-order matrices filled by parseRlgc; resistance, inductance, conductance
     * and capacitance enter the line matrices directly, while skinEffect is scaled by the square
     * root of frequency and dielectricLoss by frequency.
     */
    private double[][] resistance;
    private double[][] skinEffect;
    private double[][] inductance;
    private double[][] conductance;
    private double[][] dielectricLoss;
    private double[][] capacitance;
    private static boolean debugEnabled = false;

    /**
     * When true, parseRlgc prints every row index and every parsed value.
     */
    private boolean verbose = true;
    private Random rand = new Random();

    /**
     * Multiplies each modal propagation constant inside the exponentials of computeSParameters.
     */
    double scaleFactor = 1;
    private static double permittivity = 8.85e-12;
    private static double permeability = 4 * Math.PI * 1e-7;

    private double resistanceOffset = 0;
    private double lossOffset = 0;
    /**
     * Only its sign is read: while it is positive, the shunt matrix uses conductance plus
     * frequency times dielectric loss.
     */
    private double epsilonGuard =1e-31;

    /**
     * Creates an empty model; the matrices are loaded by parseRlgc.
     */
    public RlgcModel() {
        resistance = null;
        skinEffect = null;
        inductance = null;
        conductance = null;
        dielectricLoss = null;
        capacitance = null;
    }

    /**
     * Compute the 2N port Y-parameters of the RLGC model over a sweep of
     * 401 frequency points.
     *
     * @param freq  An array of frequency points to be calculated.
     * @param rterm Terminal resistance (not used).
     * @return The Y-parameters of the RLGC transmission line, or null if the
     *         computation failed.
     */
    public final TouchstoneNetwork computeSParameters(double[] freq,
                                                      double rterm) {
        // Stays null unless every frequency completes; on any exception the catch prints a message
        // and null is returned.
        TouchstoneNetwork mdi = null;
        final int nfreq = freq.length;
        try {
            // Jampack get and put follow a global base index, so forcing it to zero makes the
            // zero-based indices below address the intended entries; the setting is shared by all
            // Jampack code in the process.
            if (Parameters.getBaseIndex() != 0) {
                Parameters.setBaseIndex(0);
            }
            // Scales the inverse of (I - attenuation2) into the scale matrix used for both result
            // blocks.
            final Z ZTWO = new Z(-2);
            // ---------------------------------
            // Create all temporary matrices and variables
            // ---------------------------------
            Z gg = new Z(); // propagation constant of one mode
            final Z zm = new Z(), tga1 = new Z();
            final Zmat zz = new Zmat(order, order); // z matrix at any ff
            final Zmat yz = new Zmat(order, order);
            final Zdiagmat gamma = new Zdiagmat(order);
            final Zdiagmat alpha = new Zdiagmat(order);
            final Zdiagmat beta = new Zdiagmat(order);
            final Zdiagmat ide = new Zdiagmat(order, Z.ONE);
            // One row per entry of the 2N by 2N result, flattened row by row, and one column per
            // frequency; with order 2 there are 16 rows.
            final Complex[][] ff = new Complex[4 * order * order][nfreq];
            final Zmat tt = new Zmat(2 * order, 2 * order); // 2Nx2N result
            // matrix at the current frequency
            // ---------------------------------
            // Outer loop for nfreq frequency points.
            // ---------------------------------
            for (int ff1 = 0; ff1 < nfreq; ff1++) {
				double factor = .0002;

				double av = 0;
                double cv = 0;
                // Angular frequency 2πf despite the name; at 1 GHz it is about 6.283e9 rad/s and
                // multiplies L and C to form the imaginary parts.
                double jw = 2. * Math.PI * freq[ff1];
                for (int kk = 0; kk < order; kk++) {
                    for (int ii = 0; ii < order; ii++) {
                        // diagonal entries get a tiny spread so the
                        // eigenvalues stay distinct
                        if (ii == kk) {
                            // Example: with order 4 and kk 2 the diagonal L and C are scaled by 1
                            // + 0.0002*2/4 = 1.0001.
                            av = inductance[kk][ii] * (1. + factor * kk / order);
                            cv = capacitance[kk][ii] * (1. + factor * kk / order);
                        } else {
                            av = inductance[kk][ii];
                            cv = capacitance[kk][ii];
                        }
                        // Series impedance R + Rs·sqrt(f) + jωL; the skin term adds only to the
                        // real part, and at 100 MHz sqrt(f) is 1e4.
                        zz.put(kk, ii, new Z(resistance[kk][ii] +
                                skinEffect[kk][ii] * Math.sqrt(freq[ff1]),
                                0.0 * skinEffect[kk][ii] * Math.sqrt(freq[ff1]) +
                                jw * av));

                        if (0 < epsilonGuard) {
                            yz.put(kk, ii, new Z(conductance[kk][ii] +
                                freq[ff1] * dielectricLoss[kk][ii],
                                                 jw * cv));
                        } else {
                            yz.put(kk, ii, new Z(conductance[kk][ii] + freq
                                  [ff1] * dielectricLoss[kk][ii] /
                                  Math.sqrt(1 + freq[ff1] / 0 * freq[ff1] / 0),
                                                 jw * cv));
                        }
                    }
                }

                // Modal decomposition of YZ and ZY
                Zmat yzProduct = Times.o(yz, zz);
                Zmat zyProduct = Times.o(zz, yz);
                Eig eigYz = new Eig(yzProduct);
                Eig eigZy = new Eig(zyProduct);
                Zmat ev = eigYz.X;
                Zmat zy = eigZy.X;
                Zmat zyTrans = H.trans(zy);
                Zdiagmat sq = eigYz.D;

                for (int sr = 0; sr < order; sr++) {
                    // The root is flipped into the right half-plane so exp(-scale·γ) decays; a
                    // root of -0.1-2j becomes 0.1+2j.
                    gg.Sqrt(sq.get(sr));
                    // give square root of the eigenvalue
                    // the correct sign
                    if (gg.re < 0.0) {
                        gg = new Z(-gg.re, -gg.im);
                    }
                    gamma.put(sr, gg);
                    // alpha holds exp(-s·γ) and beta exp(-2s·γ) for mode sr, with s = scaleFactor;
                    // with γ = 0.1+2j and s = 1, |alpha| is about 0.905 and |beta| about 0.819.
                    zm.Times(-scaleFactor, gg);
                    alpha.put(sr, expComplex(zm));
                    tga1.Times(-2.0 * scaleFactor, gg);
                    beta.put(sr, expComplex(tga1));
                }

                Zmat propagation = Times.o(Times.o(ev, gamma), zyTrans);
                // The characteristic admittance is the mapped γ matrix times the inverse of zz, so
                // zz must be invertible at every frequency.
                Zmat charAdmittance = Times.o(propagation, Inv.o(zz));
                Zmat attenuation = Times.o(Times.o(ev, alpha), zyTrans);
                Zmat attenuation2 = Times.o(Times.o(ev, beta), zyTrans);
                // combo receives weight 1.0 on the identity and -1.0 on attenuation2, and the
                // result is inverted and scaled by -2.
                Zmat scale = Times.o(ZTWO,
                        Inv.o(Zaux.combo(1.0, ide, -1.0, attenuation2)));
                // For a single line these give self = Yc(1+e^(-2γs))/(1-e^(-2γs)) and transfer =
                // -2Yc·e^(-γs)/(1-e^(-2γs)).
                Zmat selfAdmittance = Minus.o(charAdmittance,
                        Times.o(Times.o(scale, attenuation2), charAdmittance));
                Zmat transferAdmittance = Times.o(
                        Times.o(scale, attenuation), charAdmittance);

                // Assemble the 2Nx2N admittance matrix from its blocks
                for (int sr = 0; sr < 2 * order; sr++) {
                    for (int sc = 0; sc < 2 * order; sc++) {
                        // Equals 2·order·sr + sc, a row-major flattening; with order 2, sr 1 and
                        // sc 3 give index 7.
                        int idx = (sr << 1) * order + sc;
                        double re;
                        double im;
                        if (sr < order) {
                            if (sc < order) {
                                re = selfAdmittance.get(sr, sc).re;
                                im = selfAdmittance.get(sr, sc).im;
                            } else {
                                re = transferAdmittance.get(sr, sc - order).re;
                                im = transferAdmittance.get(sr, sc - order).im;
                            }
                        } else if (sc < order) {
                            re = transferAdmittance.get(sr - order, sc).re;
                            im = transferAdmittance.get(sr - order, sc).im;
                        } else {
                            re = selfAdmittance.get(sr - order, sc - order).re;
                            im = selfAdmittance.get(sr - order, sc - order).im;
                        }
                        ff[idx][ff1] = new Complex(re, im);
                        tt.put(sr, sc, new Z(re, im));
                    }
                }
            }

            // Passes a 50 ohm reference and "HZ" units along with the admittance data.
            mdi = new TouchstoneNetwork(freq, "Y", ff, 50.0, "HZ");
            System.out.println("DataItem created using Y");
            return mdi;
        } catch (Exception ex) {
            System.out.println(
                "Problem in computing S-parameters for RLGC: " +
                ex.toString());
        }
        return mdi;
    }

    /**
     * Complex exponential.
     */
    private static Z expComplex(Z inputExp) {
        // Evaluates e^(a+jb) = e^a(cos b + j sin b); an input of πj gives about -1.
        double re = Math.exp(inputExp.re);
        return new Z(re * Math.cos(inputExp.im), re * Math.sin(inputExp.im));
    }

    /**
     * Parse a RLGC model from a specified file.
     */
    public final void parseRlgc(String rlgcFile) {
        System.out.println("Parsing " +
                "RLGC from " + rlgcFile);
        BufferedReader r;
        FileReader fr;
        String line;
        int digit = 0, kk, ii;
        try {
            fr = new FileReader(rlgcFile);
            r = new BufferedReader(fr);
            while((line = r.readLine()) != null) {
                // Comment lines starting with "*" and blank lines do not advance digit, so they
                // may appear anywhere.
                if (line.startsWith("*") || line.trim().isEmpty()) {
                    // skip comments and blank lines
                } else {
                    // digit counts data lines: the first holds the conductor count, and each later
                    // one holds a lower-triangle row.
                    if (digit == 0) {
                        order = Integer.valueOf(line.trim());
                        // With a count of zero or less nothing is allocated, and later data lines
                        // only advance digit.
                        if (order > 0) {
                            inductance = new double[order][order];
                            capacitance = new double[order][order];
                            resistance = new double[order][order];
                            conductance = new double[order][order];
                            skinEffect = new double[order][order];
                            dielectricLoss = new double[order][order];
                        }
                    } else {
                        if (order > 0) {
                            // kk picks the matrix block of order lines and ii the row within it;
                            // with order 3, digit 5 gives kk 1 and ii 1, the second capacitance
                            // row with two values.
                            kk = (digit - 1) / order;
                            ii = (digit - 1) % order;
                            if (verbose) {
                                System.out.println("kk=" + kk + ", ii=" + ii +
                                                   ", line=" + line);
                            }
                            // The six blocks are L, C, R, G, skin effect and dielectric loss; the
                            // first data line past 6·order rows stops reading.
                            if (kk > 5) {
                                break;
                            }
                            final StringTokenizer strTok =
                                new StringTokenizer(line);
                            // Row ii needs at least ii+1 tokens; fewer makes nextToken throw,
                            // which ends parsing through the catch, and extra tokens are ignored.
                            for (int j = 0; j <= ii; j++) {
                                final double val =
                                    Double.valueOf(strTok.nextToken());
                                if (kk == 0) {
                                    // Writing both [ii][j] and [j][ii] expands the lower triangle
                                    // into a full symmetric matrix.
                                    inductance[ii][j] = val;
                                    inductance[j][ii] = val;
                                    if (ii == order-1 && j == order-1) {
                                    }
                                } else if (kk == 1) {
                                    capacitance[ii][j] = val;
                                    capacitance[j][ii] = val;
                                    if (ii == order-1 && j == order-1) {
                                        
                                    }
                                } else if (kk == 2) {
                                    resistance[ii][j] = val;
                                    resistance[j][ii] = val;
                                    if (ii == order-1 && j == order-1) {
                                        
                                    }
                                } else if (kk == 3) {
                                    conductance[ii][j] = val;
                                    conductance[j][ii] = val;
                                    if (ii == order-1 && j == order-1) {
                                        
                                    }
                                } else if (kk == 4) {
                                    skinEffect[ii][j] = val;
                                    skinEffect[j][ii] = val;
                                    if (ii == order-1 && j == order-1) {
                                        
                                    }
                                } else if (kk == 5) {
                                    dielectricLoss[ii][j] = val;
                                    dielectricLoss[j][ii] = val;
                                }
                                if (verbose) {
                                    System.out.println("mat[" + ii + "][" + j +
                                                       "]=" + val);
                                }
                            }
                        }
                    }
                    // Also counts the order line, which is why rows are located with digit - 1.
                    digit++;
                }
            }
        } catch(Exception ex) {
            // A missing file, a bad number or a short row ends parsing here, and the fields keep
            // whatever was read up to that point.
            System.out.println("Error in parsing RLGC file: " +
                               ex.toString());
        }
    }
}

/*
 * Fits a uniformly sampled complex record with a sum of damped complex exponentials, each term
 * held as an amplitude and an exponent, then evaluates that model in time and in frequency. fit
 * picks one of two matrix-pencil routines by a static selector. Both build a Hankel matrix from
 * the samples and use an SVD to choose or cap the model order. Both take poles from the diagonal
 * of a Schur form, map each pole to an exponent divided by the sample interval, and solve for the
 * amplitudes by least squares. Records shorter than splineThreshold get two spline interpolants
 * instead, which evaluate then uses. The tuning settings are static and shared by all instances,
 * while terms, report text and the dominant-term index belong to each instance; getResidues runs
 * fit lazily, but spectrum, density and the integral methods read residues directly and need a
 * finished pole fit.
 */
package com.zaldavio.dsp;

import Jampack.H;
import Jampack.Inv;
import Jampack.Parameters;
import Jampack.Schur;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;
import Jampack.Zqrd;
import Jampack.Zsvd;


import java.util.Vector;

public class GPOF0 {

    /**
     * Holds Jampack Z values, one per sample, cast element by element in fit; the second
     * constructor stores the caller's Vector itself, so changes made to it before a fit are seen
     * by that fit.
     */
    private Vector samples;
    /**
     * Index of the term with the largest amplitude magnitude, or -1 until one is found; recomputed
     * by both fits and by applyOffset.
     */
    int dominantIndex;
    private double maxMagnitude;
    private double scale;

    /**
     * Relative cutoff for automatic order selection in fit, set there to 10^-toleranceExponent,
     * and reused as the absolute singular-value cutoff passed to pseudoInverse; under a fixed
     * order it keeps its previous value, 1e-6 at construction.
     */
    private double toleranceThreshold = 1.0E-6;
    /**
     * Static, so it applies to every instance: 6 gives a cutoff of 1e-6.
     */
    private static int toleranceExponent = 6;
    /**
     * Read only by the Zop.principalBranch call in fitAlternate.
     */
    private static boolean autoOrder = true;
    /**
     * Requested model order when fixedOrderMode is 0, otherwise -1, which both fits treat as
     * automatic selection.
     */
    private int fixedOrder;

    /**
     * Hankel split point: size/2 - 1 in fit, size/2 in fitAlternate.
     */
    private int halfLength;
    /**
     * Exponents are divided by this step, so a zero interval makes them non-finite.
     */
    private double sampleInterval;

    private int fixedOrderMode;
    /**
     * Fitted terms in the caller's units; null until a pole fit completes.
     */
    GpofTerm[] residues;
    private boolean computed;
    /**
     * Gains one line per term on each fit and applyOffset call and is not reset between them.
     */
    String report;

    private static boolean verbose = false;
    private static boolean trace = false;
    /**
     * Gates the amplitude scaling in fit only; fitAlternate always divides by the peak magnitude.
     */
    private static boolean normalize = true;

    /**
     * Static and shared by all instances: 0 runs the pencil in fit, 1 runs fitAlternate, any other
     * value makes fit do nothing.
     */
    public static void selectAlternateAlgorithm(int selector) {
        algorithmSelector = selector;
    }

    /**
     * Starts with an empty sample list, so fit takes the spline branch; unit scale and automatic
     * order.
     */
    public GPOF0() {
        this.computed = false;
        this.scale = 1.0;
        this.report = "";
        this.samples = new Vector();
        this.fixedOrderMode = 0;
        this.fixedOrder = -1;
        this.sampleInterval = 0.0;
    }

    /**
     * n is kept only when fixedOrderMode is 0; any other mode stores -1 for automatic order.
     */
    public GPOF0(final Vector samples, final int fixedOrderMode, final double sampleInterval, final int n) {
        this.computed = false;
        this.scale = 1.0;
        this.report = "";
        this.samples = samples;
        this.fixedOrderMode = fixedOrderMode;
        this.fixedOrder = (fixedOrderMode == 0) ? n : -1;
        this.sampleInterval = sampleInterval;
    }

    public static void setToleranceExponent(final int toleranceExponent) {
        GPOF0.toleranceExponent = toleranceExponent;
    }

    public static void setAutoOrder(final boolean autoOrder) {
        GPOF0.autoOrder = autoOrder;
    }

    private static int algorithmSelector = 0;

    /**
     * Selector 0 runs a pencil that first reduces the Hankel matrix to rank modelOrder and then
     * compares its column-shifted halves.
     */
    public final void fit() {
        if (algorithmSelector == 0) {
            final int size = this.samples.size();
            // too few samples for a pole fit: interpolate the record with splines instead
            if (size < splineThreshold) {
                final double[] xs = new double[size];
                final double[] realValues = new double[size];
                final double[] imagValues = new double[size];
                for (int i = 0; i < size; ++i) {
                    // Spline abscissas are the sample times i times sampleInterval.
                    xs[i] = i * this.sampleInterval;
                    realValues[i] = ((Z) this.samples.elementAt(i)).re;
                    imagValues[i] = ((Z) this.samples.elementAt(i)).im;
                }
                this.realSpline = new Interpolate(xs, realValues);
                this.imagSpline = new Interpolate(xs, imagValues);
                this.useSplines = true;
            } else {
                Z[] poles = null;
                Z[] exponents = null;
                int order = -1;
                Z value = new Z();
                Zmat u = null;
                Zmat v = null;
                Zmat y1 = null;
                Zmat y2 = null;
                Zmat pencil = null;
                Zdiagmat sigma = null;
                // Starts with the caller's Z objects; normalisation replaces entries with new Z
                // values instead of changing them.
                final Z[] data = new Z[size];
                for (int i = 0; i < size; ++i) {
                    data[i] = (Z) this.samples.elementAt(i);
                }
                try {
                    // Sets Jampack to 0-based indexing globally, since every get and put below
                    // uses 0-based indices.
                    if (Parameters.getBaseIndex() != 0) {
                        Parameters.setBaseIndex(0);
                    }
                }
                catch (Exception e) {
                    System.out.println("Error in setting base index: " + e.toString());
                }
                if (normalize) {
                    this.scale = 0.0;
                    for (int i = 0; i < size; ++i) {
                        if (this.scale < Z.abs(data[i])) {
                            this.scale = Z.abs(data[i]);
                        }
                    }
                    // An all-zero record returns here with computed still false and residues
                    // unset.
                    if (this.scale == 0.0) {
                        return;
                    }
                    // Peaks strictly between 0.1 and 10 are left unscaled: a peak of 5 gives scale
                    // 1, while a peak of 50 divides every sample by 50, and the amplitudes are
                    // multiplied back by scale at the end.
                    if (this.scale > 0.1 && this.scale < 10.0) {
                        this.scale = 1.0;
                    }
                    final Zmat column = new Zmat(size, 1);
                    for (int i = 0; i < size; ++i) {
                        data[i] = new Z(data[i].re / this.scale, data[i].im / this.scale);
                        column.put(i, 0, data[i]);
                    }
                }
                if (this.fixedOrderMode == 0) {
                    order = this.fixedOrder;
                }
                // Example: 20 samples give halfLength 9, so the Hankel matrix is 11 by 10 and its
                // last entry, row 10 column 9, is data[19].
                this.halfLength = size / 2 - 1;
                // Hankel matrix of the samples
                final Zmat hankel = new Zmat(size - this.halfLength, this.halfLength + 1);
                for (int row = 0; row < hankel.nr; ++row) {
                    for (int col = 0; col < hankel.nc; ++col) {
                        hankel.put(row, col, data[row + col]);
                    }
                }
                try {
                    // SVD H = U S V^H; if it throws, u, v and sigma stay null.
                    final Zsvd zsvd = new Zsvd(hankel);
                    u = new Zmat(zsvd.U);
                    v = new Zmat(zsvd.V);
                    sigma = new Zdiagmat(zsvd.S);
                }
                catch (Exception e) {
                    System.out.println("SVD Error: " + e.toString());
                }
                int modelOrder;
                if (order < 0) {
                    // keep singular values above the relative tolerance
                    this.toleranceThreshold = Math.pow(10.0, -toleranceExponent);
                    // modelOrder becomes the first index whose singular value, relative to the
                    // largest, is below the cutoff, capped at min(rows, columns - 1); relative
                    // values 1, 0.5, 1e-3, 1e-8 with cutoff 1e-6 give modelOrder 3.
                    for (modelOrder = 1; modelOrder < Math.min(hankel.nr, hankel.nc - 1) && !(Z.abs(sigma.get(modelOrder)) / Z.abs(sigma.get(0)) < this.toleranceThreshold); ++modelOrder) {}
                }
                else {
                    // A fixed order is clipped to the same cap.
                    modelOrder = Math.min(Math.min(hankel.nr, hankel.nc - 1), order);
                }
                // Fewer Hankel rows than the order ends the whole JVM through System.exit.
                if (size - this.halfLength < modelOrder) {
                    System.out.println("Oops. N-L value " + (size - this.halfLength) + " is smaller than M " + modelOrder + ".");
                    System.out.println("Not enough sampling or bad model chosen.");
                    System.exit(1);
                }
                // vHead and vTail take the first modelOrder columns of V, without its last row and
                // without its first row respectively.
                final Zmat vHead = v.get(0, v.rx - 1, 0, modelOrder - 1);
                final Zmat vTail = v.get(1, v.rx, 0, modelOrder - 1);
                // Rank-modelOrder copy of S, padded to the row count of U.
                final Zmat sigmaMatrix = new Zmat(size - this.halfLength, modelOrder);
                for (int i = 0; i < modelOrder; ++i) {
                    sigmaMatrix.put(i, i, sigma.get(i));
                }
                try {
                    // y1 and y2 are the rank-modelOrder rebuild of the Hankel matrix without its
                    // last column and without its first column, halfLength columns each.
                    y1 = Times.o(Times.o(u, sigmaMatrix), H.o(vHead));
                    y2 = Times.o(Times.o(u, sigmaMatrix), H.o(vTail));
                }
                catch (Exception e) {
                    System.out.println("Error: " + e.toString());
                }
                try {
                    // The halfLength-square pencil pinv(y1) times y2; pseudoInverse drops singular
                    // values not above toleranceThreshold.
                    pencil = Times.o(pseudoInverse(y1, this.toleranceThreshold), y2);
                }
                catch (Exception e) {
                    System.out.println("Error during peudo-inverse of Y1: " + e.toString());
                }
                try {
                    final Schur schur = new Schur(pencil);
                    poles = new Z[modelOrder];
                    exponents = new Z[modelOrder];
                    for (int i = 0; i < modelOrder; ++i) {
                        // The pencil's eigenvalues sit on the Schur diagonal; the first modelOrder
                        // of them are taken as poles.
                        poles[i] = new Z(schur.T.get(i, i));
                        final double angle = Math.atan2(poles[i].im, poles[i].re);
                        // Principal logarithm ln|z| + i arg z, divided by the interval: a pole of
                        // modulus e^-0.1 at angle pi/2 with interval 0.5 gives exponent -0.2 +
                        // 3.1416i.
                        value = new Z(Math.log(Z.abs(poles[i])), angle);
                        exponents[i] = new Z(value.re / this.sampleInterval, value.im / this.sampleInterval);
                    }
                }
                catch (Exception e) {
                    System.out.println("Error during Schur decomposition: " + e.toString());
                }
                final Zmat basis = new Zmat(size, modelOrder);
                for (int row = 0; row < size; ++row) {
                    for (int col = 0; col < modelOrder; ++col) {
                        // basis holds exp(exponent times t) for each sample time t = row times
                        // interval and each term.
                        value.Times(row * this.sampleInterval, exponents[col]);
                        basis.put(row, col, new Z(Math.exp(value.re) * Math.cos(value.im), Math.exp(value.re) * Math.sin(value.im)));
                    }
                }
                try {
                    // Amplitudes are solved from powers of the poles, in normalised units.
                    final Z[] amplitudes = vandermondeSolve(data, poles);
                    final int count = Math.min(poles.length, amplitudes.length);
                    this.residues = new GpofTerm[count];
                    this.maxMagnitude = 0.0;
                    this.dominantIndex = -1;
                    for (int i = 0; i < count; ++i) {
                        // Multiplying by scale restores the caller's units, and the scan keeps the
                        // index of the largest amplitude.
                        this.residues[i] = new GpofTerm(new Z(this.scale * amplitudes[i].re, this.scale * amplitudes[i].im), exponents[i]);
                        final double abs = Z.abs(this.residues[i].coeff);
                        if (abs > this.maxMagnitude) {
                            this.maxMagnitude = abs;
                            this.dominantIndex = i;
                        }
                        this.report = this.report + "R[" + i + "]=" + Zop.formatComplex(this.residues[i].coeff) + " | S[" + i + "]=" + Zop.formatComplex(this.residues[i].exponent) + "\n";
                    }
                }
                catch (Exception e) {
                    System.out.println("Error in solving residues: " + e.toString());
                }
                this.computed = true;
            }
        }
        else if (algorithmSelector == 1) {
            this.fitAlternate();
        }
    }

    /**
     * Splits the Hankel matrix into two row-shifted blocks, reduces the pencil with the SVD of the
     * first, and solves the amplitudes by QR rather than normal equations.
     */
    private void fitAlternate() {
        final int size = this.samples.size();
        if (size < splineThreshold) {
            final double[] xs = new double[size];
            final double[] realValues = new double[size];
            final double[] imagValues = new double[size];
            for (int i = 0; i < size; ++i) {
                xs[i] = i * this.sampleInterval;
                realValues[i] = ((Z) this.samples.elementAt(i)).re;
                imagValues[i] = ((Z) this.samples.elementAt(i)).im;
            }
            this.realSpline = new Interpolate(xs, realValues);
            this.imagSpline = new Interpolate(xs, imagValues);
            this.useSplines = true;
        }
        else {
            final Z[] data = new Z[size];
            // Ends as the peak magnitude of the copied samples; unlike fit, it is applied whatever
            // the peak.
            double normFactor = 1.0;
            final Z value = new Z();
            for (int i = 0; i < this.samples.size(); ++i) {
                data[i] = new Z((Z) this.samples.elementAt(i));
                if (i == 0) {
                    normFactor = Z.abs(data[i]);
                }
                else if (Z.abs(data[i]) > normFactor) {
                    normFactor = Z.abs(data[i]);
                }
            }
            try {
                for (int i = 0; i < size; ++i) {
                    data[i].Div(data[i], normFactor);
                }
            }
            catch (Exception e) {
                System.out.println("Problem with normalization: " + e.toString());
            }
            // Example: 20 samples give halfLength 10 and a 10 by 11 Hankel matrix.
            this.halfLength = size / 2;
            try {
                if (Parameters.getBaseIndex() != 0) {
                    Parameters.setBaseIndex(0);
                }
                final Zmat hankel = new Zmat(size - this.halfLength, this.halfLength + 1);
                for (int row = 0; row < size - this.halfLength; ++row) {
                    for (int col = 0; col < this.halfLength + 1; ++col) {
                        hankel.put(row, col, data[row + col]);
                    }
                }
                // y1 drops the last Hankel row and y2 the first, so each is (rows - 1) by columns.
                final Zmat y1 = hankel.get(0, hankel.nr - 2, 0, hankel.nc - 1);
                final Zmat y2 = hankel.get(1, hankel.nr - 1, 0, hankel.nc - 1);
                final Zsvd zsvd = new Zsvd(y1);
                final Zdiagmat sigma = zsvd.S;
                int order;
                // Automatic order works as in fit but is capped at the smaller dimension of y1 and
                // leaves toleranceThreshold unchanged.
                if (this.fixedOrder < 0) {
                    final double pow = Math.pow(10.0, -toleranceExponent);
                    for (order = 1; order < Math.min(y1.nr, y1.nc) && !(Z.abs(sigma.get(order)) / Z.abs(sigma.get(0)) < pow); ++order) {}
                }
                else {
                    order = Math.min(Math.min(y1.nr, y1.nc), this.fixedOrder);
                }
                // Too few rows prints a message and returns, skipping computed = true.
                if (size - this.halfLength < order) {
                    System.out.print("Oops. " + (size - this.halfLength) + " value is smaller than " + order + "\n");
                    System.out.println("Not enough sampling points or bad model chosen.");
                    return;
                }
                final Zmat v = zsvd.V;
                final Zmat u = zsvd.U;
                // All rows of V and U, keeping their first order columns.
                final Zmat vTruncated = v.get(0, v.nr - 1, 0, order - 1);
                final Zmat uTruncated = u.get(0, u.nr - 1, 0, order - 1);
                final Zmat inverseSigma = new Zmat(order, order);
                for (int i = 0; i < order; ++i) {
                    value.Div(Z.ONE, sigma.get(i));
                    inverseSigma.put(i, i, value);
                }
                // The order-square matrix S_M^-1 U_M^H y2 V_M is pinv of the rank-order y1 times
                // y2, restricted to the first order right singular vectors; its eigenvalues are
                // read from the Schur diagonal.
                final Zmat pencil = Times.o(inverseSigma, Times.o(H.o(uTruncated), Times.o(y2, vTruncated)));
                final Zmat triangular = new Schur(pencil).T;
                final Z[] exponents = new Z[order];
                final Z[] poles = new Z[order];
                for (int i = 0; i < order; ++i) {
                    poles[i] = triangular.get(i, i);
                    exponents[i] = new Z();
                    // Each exponent is Zop.principalBranch of its pole, given the autoOrder flag,
                    // divided by the interval.
                    exponents[i].Div(Zop.principalBranch(poles[i], autoOrder), this.sampleInterval);
                }
                // basis(row, col) is Zop.exp of exponent col times row times interval.
                final Zmat basis = new Zmat(size, order);
                for (int row = 0; row < size; ++row) {
                    for (int col = 0; col < order; ++col) {
                        value.Times(row * this.sampleInterval, exponents[col]);
                        basis.put(row, col, Zop.exp(value));
                    }
                }
                // least squares for the amplitudes via QR and back substitution
                final Zqrd zqrd = new Zqrd(basis);
                final Zmat dataColumn = new Zmat(size, 1);
                for (int i = 0; i < size; ++i) {
                    dataColumn.put(i, 0, data[i]);
                }
                // Q^H d: with basis = QR, the top order rows give R a = Q^H d, the least-squares
                // amplitudes.
                final Zmat projected = Times.o(H.o(zqrd.Q), dataColumn);
                final Zmat r = zqrd.R;
                final Z[] amplitudes = new Z[order];
                // Back substitution from the last amplitude upward: a_k = (p_k - sum over j > k of
                // R_kj a_j) / R_kk.
                for (int row = order - 1; row >= 0; --row) {
                    if (row == order - 1) {
                        amplitudes[row] = new Z();
                        amplitudes[row].Div(projected.get(row, 0), r.get(row, row));
                    }
                    else {
                        final Z sum = new Z(0.0);
                        for (int col = row + 1; col <= order - 1; ++col) {
                            value.Times(r.get(row, col), amplitudes[col]);
                            sum.Plus(sum, value);
                        }
                        value.Minus(projected.get(row, 0), sum);
                        amplitudes[row] = new Z();
                        amplitudes[row].Div(value, r.get(row, row));
                    }
                }
                final int count = Math.min(poles.length, amplitudes.length);
                this.residues = new GpofTerm[count];
                this.maxMagnitude = 0.0;
                this.dominantIndex = -1;
                for (int i = 0; i < count; ++i) {
                    // Amplitudes are multiplied back by normFactor.
                    value.Times(normFactor, amplitudes[i]);
                    this.residues[i] = new GpofTerm(value, exponents[i]);
                    final double abs = Z.abs(this.residues[i].coeff);
                    if (abs > this.maxMagnitude) {
                        this.maxMagnitude = abs;
                        this.dominantIndex = i;
                    }
                    this.report = this.report + "R[" + i + "]=" + Zop.formatComplex(this.residues[i].coeff) + " | S[" + i + "]=" + Zop.formatComplex(this.residues[i].exponent) + "\n";
                }
            }
            catch (Exception e) {
                // Any Jampack failure is printed, and computed is still set after the try.
                System.out.print(e.toString());
                e.printStackTrace();
            }
            this.computed = true;
        }
    }

    /**
     * Returns V S^+ U^H, where S^+ inverts only singular values above tolerance, an absolute
     * cutoff; singular values 2 and 1e-8 with tolerance 1e-6 give diagonal 0.5 and 0. Returns null
     * if the SVD or a product throws.
     */
    private static Zmat pseudoInverse(final Zmat zmat, final double tolerance) {
        Zmat result = null;
        try {
            final Zsvd zsvd = new Zsvd(zmat);
            final int nc = zsvd.V.nc;
            final int nr = zsvd.U.nr;
            final Z value = new Z();
            final Zdiagmat zdiagmat = new Zdiagmat(zsvd.S);
            // Shaped columns by rows of the input, so V S^+ U^H has the transposed shape.
            final Zmat inverseSigma = new Zmat(nc, nr);
            for (int i = 0; i < zdiagmat.n; ++i) {
                if (Z.abs(zdiagmat.get(i)) > tolerance) {
                    value.Div(Z.ONE, zdiagmat.get(i));
                    inverseSigma.put(i, i, value);
                }
            }
            result = Times.o(zsvd.V, Times.o(inverseSigma, H.o(zsvd.U)));
        }
        catch (Exception e) {
            System.out.println("Error during psudo inverse: " + e.toString());
        }
        return result;
    }

    /**
     * Least-squares amplitudes for data[k] = sum over i of a_i pole_i^k, solved by the normal
     * equations (V^H V)^-1 V^H d on the Vandermonde matrix.
     */
    private static Z[] vandermondeSolve(final Z[] data, final Z[] poles) {
        final int length = data.length;
        final int poleCount = poles.length;
        final Z[][] dataColumn = new Z[length][1];
        for (int i = 0; i < length; ++i) {
            dataColumn[i][0] = new Z(data[i]);
        }
        final Zmat zmat = new Zmat(dataColumn);
        final Z[][] powers = new Z[length][poleCount];
        for (int row = 0; row < length; ++row) {
            for (int col = 0; col < poleCount; ++col) {
                final double exponent = row;
                final Z pole = poles[col];
                final double abs = Z.abs(pole);
                Z power = new Z();
                // Powers are built in polar form, |z|^k (cos k arg z + i sin k arg z); a zero pole
                // leaves its whole column zero, row 0 included.
                if (abs > 0.0) {
                    final double angle = Math.atan2(pole.im, pole.re);
                    final double magnitude = Math.pow(abs, exponent);
                    power = new Z(magnitude * Math.cos(exponent * angle), magnitude * Math.sin(exponent * angle));
                }
                powers[row][col] = new Z(power);
            }
        }
        final Zmat vandermonde = new Zmat(powers);
        Zmat leftInverse = null;
        try {
            final Zmat h = H.o(vandermonde);
            leftInverse = Times.o(Inv.o(Times.o(h, vandermonde)), h);
        }
        catch (Exception ex) {}
        final Zmat solution = Times.o(leftInverse, zmat);
        final Z[] result = new Z[solution.nr];
        for (int i = 0; i < solution.nr; ++i) {
            result[i] = new Z(solution.get(i, 0));
        }
        return result;
    }

    /**
     * Sums the terms at time t, or reads the two splines for a short record; unlike getResidues it
     * does not call fit, so a fit must have run.
     */
    public final Complex evaluate(final double t) {
        if (this.useSplines) {
            return new Complex(this.realSpline.interpolate(t), this.imagSpline.interpolate(t));
        }
        Complex complex = new Complex(0.0);
        for (int i = 0; i < this.residues.length; ++i) {
            complex = complex.add(this.residues[i].evaluate(t));
        }
        return complex;
    }

    /**
     * Returns null when the fit took the spline branch or returned early.
     */
    public final GpofTerm[] getResidues() {
        if (!this.computed) {
            this.fit();
        }
        return this.residues;
    }

    /**
     * For each term with amplitude r + ij and exponent a + ib, adds (r(s - a) - j b) / ((s - a)^2
     * + b^2) at s = i 2 pi frequency, the Laplace transform of e^{at}(r cos bt - j sin bt); the
     * denominator appears expanded as a^2 + b^2 - omega^2 - 2 a omega i.
     */
    public final Complex spectrum(final double frequency) {
        Complex complex = new Complex(0.0);
        for (int i = 0; i < this.residues.length; ++i) {
            final GpofTerm term = this.residues[i];
            final double re = term.coeff.re;
            final double im = term.coeff.im;
            final double sRe = term.exponent.re;
            final double sIm = term.exponent.im;
            final double omega = frequency * 2.0 * Math.PI;
            complex = complex.add(new Complex(-im * sIm - re * sRe, re * omega).divide(new Complex(sRe * sRe + sIm * sIm - omega * omega, sRe * -2.0 * omega)));
        }
        return complex;
    }

    /**
     * Sum of Lorentzian lines: each term has half-width gamma = -Re S / 2 pi and centre -Im S / 2
     * pi, weighted by Re R with an Im R dispersion part; R = 1 and S = -2 pi give gamma 1, centre
     * 0 and density 1/pi, about 0.318, at frequency 0.
     */
    public final double density(final double frequency) {
        double total = 0.0;
        for (int i = 0; i < this.residues.length; ++i) {
            final GpofTerm term = this.residues[i];
            final double re = term.coeff.re;
            final double im = term.coeff.im;
            final double gamma = -term.exponent.re / 2.0 / Math.PI;
            final double center = -term.exponent.im / 2.0 / Math.PI;
            total += (re * gamma - im * (frequency - center)) / Math.PI / ((frequency - center) * (frequency - center) + gamma * gamma);
        }
        return total;
    }

    /**
     * Per term, the integral of density from 0 to x, or for positive width the mean of that
     * integral over end points from x - width to x; a term adds 0 when x is negative, gamma or
     * centre is negative, or width is negative.
     */
    public final double cumulativeIntegral(final double x, final double width) {
        double total = 0.0;
        for (int i = 0; i < this.residues.length; ++i) {
            final GpofTerm term = this.residues[i];
            final double re = term.coeff.re;
            final double im = term.coeff.im;
            final double gamma = -term.exponent.re / 2.0 / Math.PI;
            final double center = -term.exponent.im / 2.0 / Math.PI;
            double contribution;
            if (x < 0.0) {
                contribution = 0.0;
            }
            else if (gamma < 0.0 || center < 0.0) {
                contribution = 0.0;
            }
            else {
                // upper, lower and start are x - centre, x - width - centre and centre, each
                // divided by gamma, so atan(upper) + atan(start) is the arctangent part of the
                // integral from 0 to x.
                final double offset = x - center;
                final double start = center / gamma;
                final double upper = offset / gamma;
                final double lower = (offset - width) / gamma;
                final double angle = Math.atan(upper) - Math.atan(lower);
                double value;
                if (width == 0.0) {
                    value = (re * (Math.atan(upper) + Math.atan(start)) - im * (0.5 * Math.log((1.0 + upper * upper) / (1.0 + start * start)))) / Math.PI;
                }
                else if (width > 0.0) {
                    // Closed form of the windowed mean: integrating atan t and the log term over
                    // the window yields the gamma/width and offset/width factors and the -1 in the
                    // imaginary part.
                    value = (re * (Math.atan(lower) + Math.atan(start) + 0.5 * (gamma / width) * Math.log((1.0 + lower * lower) / (1.0 + upper * upper)) + offset / width * angle) - im * (0.5 * Math.log((1.0 + lower * lower) / (1.0 + start * start)) + 0.5 * (offset / width) * Math.log((1.0 + upper * upper) / (1.0 + lower * lower)) + gamma / width * angle - 1.0)) / Math.PI;
                }
                else {
                    value = 0.0;
                }
                contribution = value;
            }
            total += contribution;
        }
        return total;
    }

    // the cumulative integral taken from windowStart instead of from 0; 0 before windowStart
    public final double windowedCumulativeIntegral(final double x, final double width, final double windowStart) {
        if (x < windowStart) {
            return 0.0;
        }
        return this.cumulativeIntegral(x, width) - this.cumulativeIntegral(windowStart, width);
    }

    /**
     * Moves the time origin to delay; zero before it.
     */
    public final double delayedCumulativeIntegral(final double x, final double width, final double delay) {
        if (x < delay) {
            return 0.0;
        }
        return this.cumulativeIntegral(x - delay, width);
    }

    /**
     * Difference of two cumulative integrals, the second at x - shift + otherWidth with its own
     * width: x 5, shift 2 and otherWidth 1 subtract the value at 4 with width 1.
     */
    public final double intervalIntegral(final double x, final double width, final double otherWidth, final double shift) {
        return this.cumulativeIntegral(x, width) - this.cumulativeIntegral(x - shift + otherWidth, otherWidth);
    }

    /**
     * Before delay the value holds at the x = 0 result rather than dropping to zero.
     */
    public final double delayedIntervalIntegral(final double x, final double width, final double otherWidth, final double shift, final double delay) {
        if (x < delay) {
            return this.intervalIntegral(0.0, width, otherWidth, shift);
        }
        return this.intervalIntegral(x - delay, width, otherWidth, shift);
    }

    /**
     * Multiplies each amplitude in place by Zop.exp(-offset times S), then redoes the
     * dominant-term scan and appends the new terms to report; needs residues from a pole fit.
     */
    public final void applyOffset(final double offset) {
        this.maxMagnitude = 0.0;
        this.dominantIndex = -1;
        this.report += "\nadjustment made with offset = " + offset + "\n";
        for (int i = 0; i < this.residues.length; ++i) {
            final GpofTerm term = this.residues[i];
            final Z value = new Z();
            value.Times(-offset, term.exponent);
            term.coeff.Times(term.coeff, Zop.exp(value));
            final double abs = Z.abs(this.residues[i].coeff);
            if (abs > this.maxMagnitude) {
                this.maxMagnitude = abs;
                this.dominantIndex = i;
            }
            this.report = this.report + "R[" + i + "]=" + Zop.formatComplex(this.residues[i].coeff) + " | S[" + i + "]=" + Zop.formatComplex(this.residues[i].exponent) + "\n";
        }
    }

    public static void main(final String[] args) {
    }

    /**
     * Records with fewer samples than this get splines instead of a pole fit.
     */
    private static int splineThreshold = 10;
    private boolean useSplines = false;
    private Interpolate realSpline;
    private Interpolate imagSpline;
}

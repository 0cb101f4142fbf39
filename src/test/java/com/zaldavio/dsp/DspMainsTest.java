/*
 * Checks several DSP example mains against closed-form answers. Each test either runs a main in
 * process and pulls numbers out of its printed text with complexAfter or value, or collects its
 * plotted curves by name through curves. It then compares them with an exact function, mostly
 * through maxError and an F. COS, SIN and TWO_SINES are exact functions shared by more than one
 * test, and FileMainsTest reuses F and maxError.
 */
package com.zaldavio.dsp;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.WindowDump;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class DspMainsTest {
	/**
	 * Matches a signed decimal with an optional fraction and exponent, such as "-1.25E-3" or "8".
	 * It needs a digit first, so ".5" is read only from its "5".
	 */
	static final Pattern NUM = Pattern.compile("-?\\d+\\.?\\d*(E-?\\d+)?");

	/** The complex numbers printed as "(re + jim)" after the given heading. */
	static List<double[]> complexAfter(String out, String heading) {
		List<double[]> z = new ArrayList<double[]>();
		// Scanning starts at the first occurrence of the heading and runs to the end of the text,
		// so pairs printed under later headings are collected too. For example, "(1.5 - j2.0)"
		// gives {1.5, -2.0}. A heading that is absent makes indexOf return -1, and substring(-1)
		// throws StringIndexOutOfBoundsException.
		Matcher m = Pattern.compile("\\((-?[\\d.E-]+) ([+-]) j([\\d.E-]+)\\)").matcher(out.substring(out.indexOf(heading)));
		while (m.find())
			z.add(new double[] {Double.parseDouble(m.group(1)), (m.group(2).equals("-") ? -1 : 1) * Double.parseDouble(m.group(3))});
		return z;
	}

	@Test public void testDftMatchesTheAnalyticSumAndRestoresItsInput() throws Exception {
		// The forward and backward lists are indexed by bin and sample, since complexAfter keeps
		// the printed order.
		String out = RunMain.inProcess(TestDFT.class);
		List<double[]> fwd = complexAfter(out, "Forward transform");
		List<double[]> back = complexAfter(out, "Backward transform");
		// Bin 0 is the plain sum 0 + 1 + ... + 9 = 45 of the ramp that the backward transform must
		// give back.
		assertEquals(45.0, fwd.get(0)[0], 1e-9);
		for (int k = 1; k < 10; k++) {   // sum n w^n = -N / (1 - w), w = exp(-2 pi j k / N)
			// With w = exp(j a), 1 - w = dr + j di, so -10 / (1 - w) = -10 (dr - j di) / d. This
			// gives the real part -10 dr / d and the imaginary part 10 di / d.
			double a = -2 * Math.PI * k / 10, dr = 1 - Math.cos(a), di = -Math.sin(a), d = dr * dr + di * di;
			assertEquals(-10 * dr / d, fwd.get(k)[0], 1e-9);
			assertEquals(10 * di / d, fwd.get(k)[1], 1e-9);
		}
		for (int n = 0; n < 10; n++) {
			assertEquals(n, back.get(n)[0], 1e-9);
			assertEquals(0, back.get(n)[1], 1e-9);
		}
	}

	@Test public void complexVectorNormsAgreeWithTheSamples() throws Exception {
		String out = RunMain.inProcess(ComplexVectorNorm.class);
		// Recomputes the three norms from the magnitudes of the printed samples.
		double sum = 0, l1 = 0, inf = 0;
		for (double[] z : complexAfter(out, "X1")) {
			double a = Math.hypot(z[0], z[1]);
			sum += a * a; l1 += a; inf = Math.max(inf, a);
		}
		assertEquals(Math.sqrt(sum), value(out, "L2Norm = "), 1e-9);
		assertEquals(l1, value(out, "L1Norm = "), 1e-9);
		assertEquals(inf, value(out, "infNorm = "), 1e-9);
	}

	static Map<String, double[][]> curves(Class<?> main) throws Exception {
		// Runs the main from the working directory, so only mains that read no fixed files belong
		// here.
		return WindowDump.curves(RunMain.windows(new File("."), main));
	}

	/** The largest |y - f(x)| of a curve over x in [from, to]; infinite unless the curve spans the range. */
	interface F { double at(double x); }

	/**
	 * Returns the largest |y - f(x)| over points whose x lies in [from, to]. low and high track
	 * the x span of every point, including those outside the range.
	 */
	static double maxError(double[][] xy, F f, double from, double to) {
		double e = 0, low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < xy[0].length; i++) {
			low = Math.min(low, xy[0][i]);
			high = Math.max(high, xy[0][i]);
			if (xy[0][i] >= from && xy[0][i] <= to) e = Math.max(e, Math.abs(xy[1][i] - f.at(xy[0][i])));
		}
		// A curve that does not reach both ends gives infinity, which fails any assertEquals(0,
		// ..., tol). For example, points over 0..19.9 checked on [0, 20] fail even if every point
		// fits.
		return low <= from && high >= to ? e : Double.POSITIVE_INFINITY;
	}

	@Test public void fourierSpectrumIsTheAnalyticTransformAndComesBack() throws Exception {
		Map<String, double[][]> c = curves(Fourier.class);
		// x(t) = exp(-2.5 t) sin(5.6 t): X(f) = 5.6 / ((2.5 + j 2 pi f)^2 + 5.6^2)
		for (final int part : new int[] {0, 1})
			assertEquals(0, maxError(c.get(part == 0 ? "Freq Sequence (Real)" : "Freq Sequence (Imag)"), new F() {
				public double at(double f) {
					// s = 2.5 + j 2 pi f, so the expected spectrum is 5.6 / (s^2 + 5.6^2). At f =
					// 0 that is 5.6 / (6.25 + 31.36), about 0.1489.
					Complex s = new Complex(2.5, 2 * Math.PI * f);
					Complex x = new Complex(5.6).div(s.times(s).plus(new Complex(5.6 * 5.6)));
					return part == 0 ? x.real() : x.imag();
				}
			}, 0, 20), 2e-3);
		// The time curve rebuilt from the spectrum must return the original damped sine over 0..5.
		assertEquals(0, maxError(c.get("Time Sequence (Derived)"), new F() {
			public double at(double t) { return Math.exp(-2.5 * t) * Math.sin(5.6 * t); }
		}, 0, 5), 2e-3);
	}

	@Test public void testFourierInvertsTheGaussianSpectrum() throws Exception {
		double[][] fft = curves(TestFourier.class).get("FFT-based");
		assertEquals(0, maxError(fft, new F() {
			public double at(double t) { return Math.exp(4 * t - 3 * t * t); }
		}, 0, 1.25), 3e-4);   // later the periodic wrap-around of the finite record shows
	}

	@Test public void testCausalityRecoversItsParts() throws Exception {
		Map<String, double[][]> c = curves(TestCausality.class);
		for (String part : new String[] {"U", "V"}) {
			// The name is built as, for example, "U(derived)-U(original)". This is the pointwise
			// difference curve, which must be as long as the original.
			double[][] d = c.get(part + "(derived)-" + part + "(original)");
			assertEquals(c.get(part + "(original)")[1].length, d[1].length);
			double e = 0, m = 0;
			for (int i = 0; i < d[1].length; i++) {
				e = Math.max(e, Math.abs(d[1][i]));
				m = Math.max(m, Math.abs(c.get(part + "(original)")[1][i]));
			}
			// The bound is relative: every difference must stay below a thousandth of the
			// original's largest magnitude.
			assertTrue(part, e < 1e-3 * m);
		}
	}

	/**
	 * 4 pi / 50 = 2 pi / 25, so both functions have a period of 25 in x.
	 */
	static final F COS = new F() { public double at(double x) { return Math.cos(4 * Math.PI / 50 * x); } };
	static final F SIN = new F() { public double at(double x) { return Math.sin(4 * Math.PI / 50 * x); } };

	@Test public void extrapolateToZeroContinuesCosineAndSine() throws Exception {
		Map<String, double[][]> c = curves(ExtrapolateToZero.class);
		assertEquals(0, maxError(c.get("Even extrapolated"), COS, 0, 24), 2e-3);
		assertEquals(0, maxError(c.get("Odd extrapolated"), SIN, 0, 24), 2e-3);
	}

	@Test public void oldExtrapolationFitsTheTwoPointPolynomials() throws Exception {
		Map<String, double[][]> c = curves(ExtrapolateToZero_old.class);
		// The two samples at x = 5 and 5.5 are the points the old method fits through.
		final double x0 = 5, x1 = 5.5, c0 = COS.at(x0), c1 = COS.at(x1), s0 = SIN.at(x0), s1 = SIN.at(x1);
		// Solving a + b x0^2 = c0 and a + b x1^2 = c1 gives b = (c1 - c0) / (x1^2 - x0^2) and a =
		// (c0 x1^2 - c1 x0^2) / (x1^2 - x0^2).
		assertEquals(0, maxError(c.get("Even extrapolated"), new F() {   // a + b x^2 through both points
			public double at(double x) { return (c0 * x1 * x1 - c1 * x0 * x0 + (c1 - c0) * x * x) / (x1 * x1 - x0 * x0); }
		}, 0, 4.99), 1e-12);
		assertEquals(0, maxError(c.get("Odd extrapolated"), new F() {   // a x + b x^3 through both points
			public double at(double x) { return (s0 * x1 * x1 * x1 - s1 * x0 * x0 * x0 - (s0 * x1 - s1 * x0) * x * x) * x / (x0 * x1 * (x1 * x1 - x0 * x0)); }
		}, 0, 4.99), 1e-12);
		// From 5 on, the curve is the data itself and must follow the cosine.
		assertEquals(0, maxError(c.get("Even extrapolated"), COS, 5, 24), 1e-3);
	}

	static final F TWO_SINES = new F() { public double at(double x) { return Math.sin(x) + 1.5 * Math.sin(2 * x); } };

	@Test public void interpolationMainsFollowTheSampledFunction() throws Exception {
		Map<String, double[][]> c = curves(Interpolate.class);
		// Sinc interpolation is checked only on 3..12, away from the record's ends, and with a
		// looser tolerance.
		assertEquals(0, maxError(c.get("Linear/Spline/Pade Interpolate"), TWO_SINES, 0, 15.5), 1e-3);
		assertEquals(0, maxError(c.get("Sinc Interpolate"), TWO_SINES, 3, 12), 0.05);
		assertEquals(0, maxError(curves(PadeInterp.class).get("Interpolated Data"), TWO_SINES, 0, 3.1), 1e-6);
		Map<String, double[][]> z = curves(ComplexInterpolate.class);   // 2 / (1 + j 2 pi x)^3
		for (final int part : new int[] {0, 1}) {
			F exact = new F() {
				public double at(double x) {
					// 2 / (1 + j 2 pi x)^3 at x = 0 is 2, with zero imaginary part.
					Complex y = new Complex(2).div(Complex.pow(new Complex(1, 2 * Math.PI * x), 3));
					return part == 0 ? y.real() : y.imag();
				}
			};
			String p = part == 0 ? "(Real)" : "(Imag)";
			assertEquals(0, maxError(z.get("Pade interpolated " + p), exact, 0, 0.99), 1e-4);
			assertEquals(0, maxError(z.get("Linear interpolated " + p), exact, 0, 0.99), 2e-3);
			assertEquals(0, maxError(z.get("Sinc Interpolate " + p), exact, 0.3, 0.7), 0.02);
		}
	}

	@Test public void regressorRecoversThePolynomialBothWays() throws Exception {
		String out = RunMain.inProcess(Regressor.class);
		// Splitting on the TLS heading gives the output before it and the output after it. Each
		// part must report the same coefficients 1.2, 2.5 and 8.0.
		String[] methods = out.split("Using TLS method");
		for (String m : methods) {
			assertEquals(1.2, value(m, "c[0]="), 1e-3);
			assertEquals(2.5, value(m, "c[1]="), 1e-3);
			assertEquals(8.0, value(m, "c[2]="), 1e-4);
		}
	}

	@Test public void doubleVectorNormsAgreeWithTheSamples() throws Exception {
		String out = RunMain.inProcess(DoubleVectorNorm.class);
		double sum = 0, l1 = 0, inf = 0;
		// The +3 skips "X1" and one following character. The tokens up to "+++" are the printed
		// samples, split on any whitespace.
		for (String line : out.substring(out.indexOf("X1") + 3, out.indexOf("+++")).trim().split("\\s+")) {
			double v = Double.parseDouble(line);
			sum += v * v; l1 += Math.abs(v); inf = Math.max(inf, Math.abs(v));
		}
		assertEquals(Math.sqrt(sum), value(out, "L2Norm = "), 1e-12);
		assertEquals(l1, value(out, "L1Norm = "), 1e-12);
		assertEquals(inf, value(out, "infNorm = "), 1e-12);
	}

	@Test public void windowingResiduesAndTheLorentzians() throws Exception {
		Map<String, double[][]> w = curves(Windowing.class);
		double[] zero = w.get("Peak at ZERO")[1], center = w.get("Peak at CENTER")[1];
		for (int i = 1; i < 100; i++) {
			// No point after the first may exceed point 0, where the peak sits.
			assertTrue(zero[i] <= zero[0]);
			// Index 99 - i mirrors 100 + i about 99.5. For i = 1, points 98 and 101 must be equal.
			assertEquals(center[99 - i], center[100 + i], 1e-12);   // symmetric about the centre
		}
		Map<String, double[][]> r = curves(ResiduePlot.class);
		double[] squares = r.get("sum_{n=N+1}^{infty} 1/n^2")[1], alternating = r.get("sum_{n=N+1}^{infty} (-1)^(n+1)/n")[1];
		// At index 0 the tails are the full sums, pi^2/6 and ln 2, shown as log10.
		assertEquals(Math.log10(Math.PI * Math.PI / 6), squares[0], 1e-4);
		assertEquals(Math.log10(Math.log(2)), alternating[0], 1e-4);
		assertEquals(Math.log10(1 / 5000.5), squares[5000], 1e-4);   // the tail is about 1/(N + 1/2)
		Map<String, double[][]> h = curves(Plot_h1_h2.class);
		double[] t = {0.5, 1, 2, 5};
		String[] names = {"T=0.5", "T=1", "T=2", "T=5"};
		for (int k = 0; k < 4; k++) {
			// The expected values are 1/T^2 and -0.1/(0.01 + T^2). For T = 2 these are 0.25 and
			// about -0.02494.
			assertEquals(1 / (t[k] * t[k]), h.get(names[k])[1][100], 1e-12);   // h1 peaks at t = 10
			assertEquals(-0.1 / (0.01 + t[k] * t[k]), h.get(names[k] + "'")[1][99], 1e-12);   // h2 at t = 9.9
		}
	}

	static double value(String out, String key) {
		// Reads the first number after the key. If none follows, find fails and group throws
		// IllegalStateException.
		Matcher m = NUM.matcher(out.substring(out.indexOf(key) + key.length()));
		m.find();
		return Double.parseDouble(m.group());
	}
}

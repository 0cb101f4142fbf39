/*
 * Writes synthetic network files under the names the mains read, then runs those mains and checks
 * that their curves reach the known delay-line response. files builds every network once before
 * the tests: line gives each S-parameter, write fills a ports-by-ports matrix from a map of
 * indices into line, and Networks.write stores it. Most tests compare curves with COS and
 * MINUS_SIN, the real and imaginary parts of exp(-j 2 pi f tau), through DspMainsTest.maxError.
 * Others match the printed text.
 */
package com.zaldavio.dsp;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.WindowDump;
import com.zaldavio.hifreq.ExtrapolateCausal0;
import com.zaldavio.hifreq.Networks;
import java.io.File;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The mains that read files by fixed names, run from a folder that holds files of those names. */
public class FileMainsTest {
	/**
	 * A class rule, so the one folder exists before files() runs and is shared by every test.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static final double TAU = 0.2;   // ns: a matched delay line, S21 = exp(-j 2 pi f tau), S11 = 0.05 exp(-j 4 pi f tau)

	static Complex line(int p, double f) {
		// p indexes the flattened matrix row by row. For two ports, 1 and 2 are the transmissions
		// and 0 and 3 are the reflections; any other p gives zero. At f = 2.5 GHz, S21 = exp(-j
		// pi) = -1 and S11 = 0.05 exp(-j 2 pi) = 0.05.
		return p == 1 || p == 2 ? new Complex(0, -2 * Math.PI * f * TAU).exp()
				: p == 0 || p == 3 ? new Complex(0, -4 * Math.PI * f * TAU).exp().scale(0.05) : new Complex();
	}

	static void write(String name, int ports, double[] f, int[] map) throws Exception {
		Complex[][] s = new Complex[ports * ports][f.length];
		for (int p = 0; p < s.length; p++)
			for (int i = 0; i < f.length; i++) s[p][i] = map[p] < 0 ? new Complex() : line(map[p], f[i]);
		Networks.write(new File(tmp.getRoot(), name), "GHz", "S", "RI", f, s);
	}

	@BeforeClass public static void files() throws Exception {
		double[] f = new double[96];
		// 96 points from 0.25 to 0.25 + 0.05 * 95 = 5.0 GHz.
		for (int i = 0; i < f.length; i++) f[i] = 0.25 + 0.05 * i;
		for (String name : new String[] {"S:\\temp\\D_temp\\LC_Ladder_750M.s2p", "D:\\temp\\2P2N.S1", "D:\\temp\\LC_Ladder.s2p",
				"D:\\Temp\\2P2N.S1", "D:\\Temp\\Board1.s2p", "D:\\Temp\\LC_Ladder.s2p"})
			write(name, 2, f, new int[] {0, 1, 2, 3});
		int[] four = new int[16], twelve = new int[144];
		java.util.Arrays.fill(four, -1);
		java.util.Arrays.fill(twelve, -1);
		// Row-major indices 0, 2, 8 and 10 are (1,1), (1,3), (3,1) and (3,3), so ports 1 and 3
		// form the line and every other entry is zero.
		four[0] = 0; four[2] = 1; four[8] = 2; four[10] = 3;
		twelve[3] = 1;   // the trace ExtrapolateCausal0 reads
		write("D:\\workArea\\CTD\\pkg\\pkg323_2.s4p", 4, f, four);
		double[] f12 = new double[100];
		// 100 points from 0.05 to 5.0 GHz.
		for (int i = 0; i < f12.length; i++) f12[i] = 0.05 * (i + 1);
		write("D:\\Temp\\genF_S\\genF_000_mx.s12p", 12, f12, twelve);
	}

	static Map<String, double[][]> curves(Class<?> main, String... args) throws Exception {
		return WindowDump.curves(RunMain.windows(tmp.getRoot(), main, args));
	}

	/**
	 * At f = 2.5 GHz, COS gives cos(pi) = -1 and MINUS_SIN gives 0.
	 */
	static final DspMainsTest.F COS = new DspMainsTest.F() { public double at(double f) { return Math.cos(2 * Math.PI * f * TAU); } };
	static final DspMainsTest.F MINUS_SIN = new DspMainsTest.F() { public double at(double f) { return -Math.sin(2 * Math.PI * f * TAU); } };

	void assertExtrapolated(Map<String, double[][]> c, double to, double tol) {
		// The range starts at 0, below the first sample at 0.25 GHz, so the extrapolated part is
		// checked.
		assertEquals(0, DspMainsTest.maxError(c.get("Real function extrapolated"), COS, 0, to), tol);
		assertEquals(0, DspMainsTest.maxError(c.get("Imag function extrapolated"), MINUS_SIN, 0, to), tol);
	}

	@Test public void extrapolateComplexToZeroFitsTheDelay() throws Exception {
		assertExtrapolated(curves(ExtrapolateComplexToZero.class), 4.9, 1e-3);
	}

	@Test public void evenOddFitReachesZero() throws Exception {
		assertExtrapolated(curves(EvenOddFit.class), 4.9, 0.01);
		double[] x = new double[20], y = new double[20];
		for (int i = 0; i < x.length; i++) { x[i] = 0.25 + 0.05 * i; y[i] = 1 + x[i] * x[i]; }
		EvenOddFit fit = new EvenOddFit(x, y);
		// y = 1 + x^2 is even, so the even fit at 0.1 gives 1 + 0.01 = 1.01.
		assertEquals(1.01, fit.evenExtrapolate(0.1), 1e-9);
		fit.oddExtrapolate(0.1);
		assertEquals(1.01, fit.evenExtrapolate(0.1), 1e-9);   // not the odd fit's coefficients
	}

	@Test public void sinusoidFitContinuesCosineAndSine() throws Exception {
		assertExtrapolated(curves(SinusoidFit.class), 4.9, 1e-3);
		double[] x = new double[96], y = new double[96];
		for (int i = 0; i < x.length; i++) { x[i] = 0.25 + 0.05 * i; y[i] = 0.5 + COS.at(x[i]); }
		SinusoidFit offset = new SinusoidFit(x, y);
		offset.setOffset(0.5);
		// With the offset 0.5 given, the value at 0 must be 0.5 + cos 0 = 1.5.
		assertEquals(1.5, offset.cosExtrapolate(0), 1e-3);
	}

	@Test public void testInterpolatePassesThroughTheSamples() throws Exception {
		Map<String, double[][]> c = curves(TestInterpolate.class);
		double[][] orig = c.get("Real (orig)"), dense = c.get("Interp(expanded 4)");
		for (int i = 0; i < orig[0].length; i++) {
			// The 1e-9 turns the plotted x into GHz. The expected value is Re S11 = 0.05 cos(4 pi
			// f tau).
			assertEquals(0.05 * Math.cos(4 * Math.PI * orig[0][i] * 1e-9 * TAU), orig[1][i], 1e-9);
			// With an expansion of 4, every fourth dense point must land on an original sample.
			assertEquals(orig[0][i], dense[0][4 * i], 1e-3);
			assertEquals(orig[1][i], dense[1][4 * i], 1e-9);
		}
	}

	@Test public void vConvergeComparesNeighbours() throws Exception {
		Map<String, double[][]> c = curves(Test_Vconverge.class);
		double[][] dv = c.get("|dV/V|"), df = c.get("|df/f|");
		assertEquals(48, dv[0][0], 0);   // from the middle of the 96 points
		double f48 = 0.25 + 0.05 * 48, f49 = f48 + 0.05;
		// Im S11 = -0.05 sin(4 pi f tau) at f48 = 2.65 and f49 = 2.70 GHz.
		double v48 = -0.05 * Math.sin(4 * Math.PI * f48 * TAU), v49 = -0.05 * Math.sin(4 * Math.PI * f49 * TAU);
		assertEquals(Math.abs((v49 - v48) / v48), dv[1][0], 1e-6);
		// 20 * 0.05 / 2.70 is about 0.3704.
		assertEquals(20 * 0.05 / f49, df[1][0], 1e-9);
	}

	@Test public void extrapolateCausal0ExtendsTheTraceToZero() throws Exception {
		Map<String, double[][]> c = curves(ExtrapolateCausal0.class);
		assertEquals(0, DspMainsTest.maxError(c.get("U(derived)"), COS, 0, 4.9), 0.01);
		assertEquals(0, DspMainsTest.maxError(c.get("V(derived)"), MINUS_SIN, 0, 4.9), 0.01);
		// Exactly four intermediate U curves must be plotted.
		assertEquals(4, c.keySet().stream().filter(k -> k.startsWith("U(Iter")).count());
	}

	@Test public void gpofFitsTheDecayingExponential() throws Exception {
		String out = RunMain.windows(tmp.getRoot(), GPOF.class);
		// -1/9.9 = -0.1010101, the rate of the samples -exp(-k/9.9).
		assertTrue(out, out.contains("S[0] = -0.1010101 +j0.0") && out.contains("R[0] = -1.0 +j0.0"));
		Map<String, double[][]> c = WindowDump.curves(out);
		double[][] data = c.get("Original Sequence"), fit = c.get("Approx-real");
		for (int k = 0; k < 100; k++) {
			assertEquals(-Math.exp(-k / 9.9), data[1][k], 1e-12);
			assertEquals(data[1][k], fit[1][k], 1e-9);
		}
	}

	@Test public void hsGpofReportsThePolesItWasGiven() throws Exception {
		String out = RunMain.run(tmp.getRoot(), HS_GPOF.class, "-1", "0.1", "0.5", "0.5", "-1", "3", "0.5", "-0.5", "-1", "-3");
		String found = out.substring(out.indexOf("GPOF has found 2 residue and poles:"));
		// Each match takes two parenthesised pairs, the residue and then the pole, and they must
		// appear in the order given on the command line.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((\\S+),(\\S+)\\) \\((\\S+),(\\S+)\\)").matcher(found);
		double[][] expected = {{0.5, 0.5, -1, 3}, {0.5, -0.5, -1, -3}};
		for (double[] e : expected) {
			assertTrue(found, m.find());
			for (int k = 0; k < 4; k++) assertEquals(e[k], Double.parseDouble(m.group(k + 1)), 1e-9);
		}
		// With no arguments the main prints its usage text first.
		assertTrue(RunMain.run(tmp.getRoot(), HS_GPOF.class).startsWith("This program expect the following arguments:"));
	}
}

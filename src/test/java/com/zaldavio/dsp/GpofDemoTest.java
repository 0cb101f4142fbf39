/*
 * Writes the network, TDR and HSPICE files, then runs DemoRun once through RunMain.windows over
 * all fourteen cases. It splits that output into a map from case number to the text between "CASE
 * n" and "END n". Each test reads its cases' curves from this shared text through curves. It
 * compares them with the closed forms in line or with levels known from the network: 50 and 75 ohm
 * and the 0.7 ns delay.
 */
package com.zaldavio.dsp;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.WindowDump;
import com.zaldavio.hifreq.Networks;
import com.zaldavio.hspice.HspiceFiles;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every case of GPOF0_Demo, shown one after the other through its own runSelectedDemo, and
 * GPOF0_Plot main, on files written under the names the code reads. The network: a lossy lead
 * (0.1 ns) into a 75 ohm line (0.5 ns) between 50 ohm ports, so a TDR shows 75 ohm from 0.2 to
 * 1.2 ns; a pulse through it arrives 0.7 ns later.
 */
public class GpofDemoTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled once by runAllCases and read by every test.
	 */
	static Map<Integer, String> cases = new HashMap<Integer, String>();
	static String out;

	// S11 (p = 0) and S21 (p = 1) at f GHz
	static Complex line(int p, double f) {
		// e is one pass through the 0.5 ns line (pi f with f in GHz is 2 pi f * 0.5 ns), and lead
		// is one pass through the 0.1 ns lead.
		Complex e = new Complex(-0.05 * f, -Math.PI * f).exp(), lead = new Complex(-0.01 * f, -0.2 * Math.PI * f).exp();
		// 0.2 = (75 - 50) / (75 + 50) is the reflection at each step, and 0.04 = 0.2^2 weights the
		// multiple bounces.
		Complex e2 = e.times(e), g = new Complex(0.2), den = new Complex(1).minus(e2.scale(0.04));
		Complex lead2 = lead.times(lead);
		// 0.96 = 1 - 0.2^2 is the transmission through both steps. Two leads and the line add up
		// to the 0.7 ns delay.
		return p == 0 ? lead2.times(g).times(new Complex(1).minus(e2)).div(den) : lead2.times(e).scale(0.96).div(den);
	}

	static void network(String name, int ports) throws Exception {
		double[] f = new double[100];
		// 100 points from 0.1 to 10 GHz.
		for (int i = 0; i < f.length; i++) f[i] = 0.1 * (i + 1);
		Complex[][] s = new Complex[ports * ports][f.length];
		for (int p = 0; p < s.length; p++)
			for (int i = 0; i < f.length; i++) {
				int row = p / ports, col = p % ports;   // 4 ports: 1-3 and 2-4 are the lines
				boolean through = ports == 2 ? row != col : Math.abs(row - col) == 2;
				// With four ports, pairs 1-3 and 2-4 carry the line, the other off-diagonal
				// entries are the line scaled to 0.001, and the diagonal is S11.
				s[p][i] = ports == 4 && row != col && !through ? line(1, f[i]).scale(0.001) : line(through ? 1 : 0, f[i]);
			}
		Networks.write(new File(tmp.getRoot(), name), "GHz", "S", "RI", f, s);
	}

	static void tdr(String name, double offset) throws Exception {
		PrintWriter w = new PrintWriter(new File(tmp.getRoot(), name));
		w.println("Time (s), Impedance (ohm)");
		for (int i = 0; i < 2000; i++) {
			double t = i * 2e-12;
			// 2000 points 2 ps apart cover 0 to 3.998 ns; the impedance is 75 ohm only strictly
			// between offset + 0.2 and offset + 1.2 ns.
			w.println(t + ", " + (t > offset + 0.2e-9 && t < offset + 1.2e-9 ? 75 : 50));
		}
		w.close();
	}

	@BeforeClass public static void runAllCases() throws Exception {
		for (String n : new String[] {"S:\\temp\\D_temp\\2P2N.S1", "S:\\temp\\D_temp\\VNA021204_TSB\\Chip21_biased\\DQ0P_0N.S1",
				"S:\\workArea\\LINPAR\\Elam\\Elam_L1.s2p", "S:\\temp\\D_temp\\DQ2P_2N_OPEN.S1",
				"S:\\temp\\D_temp\\DQ2P_2N_BIASED.S1", "S:\\temp\\D_temp\\DQ2P_2N_UNBIASED.S1", "D:\\temp\\Board1.s2p",
				"D:\\temp\\LC_Ladder.s2p", "S:\\temp\\D_temp\\VNA_TDR\\DATA00.S1",
				"S:\\workArea\\meas2model\\XDR_method\\VNA_SEC5_041504_20G\\Power\\0p0n_mx.S1"})
			network(n, 2);
		double[] f = new double[100];
		Complex[][] shorted = new Complex[1][100];   // a short 2 ns behind the port
		for (int i = 0; i < 100; i++) {
			f[i] = 0.1 * (i + 1);
			// The negation gives a reflection of -1 at the short.
			shorted[0][i] = new Complex(-0.01 * f[i], -4 * Math.PI * f[i]).exp().negate();
		}
		Networks.write(new File(tmp.getRoot(), "S:\\temp\\D_temp\\DQ2P_2N_SHORT.S1"), "GHz", "S", "RI", f, shorted);
		network("S:\\temp\\D_temp\\sbsx_diff.s4p", 4);
		network("S:\\temp\\D_temp\\TycoHMZD\\VNA\\TycoHMZD_J201C2out_J216C2in_MXMD.s4p", 4);
		tdr("S:\\temp\\D_temp\\TDR021604_TSB\\Single_ended\\Chip02_biased\\0P_R1.TXT", 1.11e-9);
		tdr("S:\\temp\\D_temp\\VNA_TDR\\BP_F6.TXT", 2.9315e-9);
		tdr("S:\\workArea\\meas2model\\XDR_method\\TDR_SEC5_042604\\0PN_R1.TXT", 0);
		PrintWriter w = new PrintWriter(new File(tmp.getRoot(), "S:\\temp\\D_temp\\TycoHMZD\\TDR\\wave1.txt"));
		// 500 points 4 ps apart, at 0.24 from 0.2 to 1.2 ns and 0.2 elsewhere.
		for (int i = 0; i < 500; i++) w.println(i * 4e-12 + " " + (i * 4e-12 > 0.2e-9 && i * 4e-12 < 1.2e-9 ? 0.24 : 0.2));
		w.close();
		float[] pulse = new float[800];   // the HSPICE result: a 0.5 V pulse from 1.7 to 2.2 ns
		// Time and value alternate in the array: 400 pairs 25 ps apart, covering 0 to 9.975 ns.
		for (int i = 0; i < 400; i++) {
			pulse[2 * i] = i * 25e-12f;
			pulse[2 * i + 1] = i * 25e-12 > 1.7e-9 && i * 25e-12 < 2.2e-9 ? 0.5f : 0f;
		}
		for (String n : new String[] {"S:\\temp\\D_temp\\pulseVResp_Board1.tr0", "S:\\temp\\D_temp\\pulseVResp_LC_Ladder.tr0"})
			HspiceFiles.write(new File(tmp.getRoot(), n), "little", new int[] {1, 1}, new String[] {"TIME", "v(receiver"}, null, new float[][] {pulse});
		// each case right in any order: 3 and 2 before 1, 8 right after 1 (whose order and tolerance it must not keep)
		String[] all = {"3", "2", "0", "1", "8", "4", "5", "6", "7", "9", "10", "11", "12", "13"};
		// The class name is removed from the output before it is parsed.
		out = RunMain.windows(tmp.getRoot(), DemoRun.class, all).replace("com.zaldavio.dsp.DemoRun", "");
		// DOTALL lets the body span lines, and the back-reference makes each END number match its
		// CASE.
		Matcher m = Pattern.compile("CASE (\\d+)\n(.*?)END \\1", Pattern.DOTALL).matcher(out);
		while (m.find()) cases.put(Integer.parseInt(m.group(1)), m.group(2));
	}

	static Map<String, double[][]> curves(int k) {
		// A case that printed no block fails here, with the whole output as the message.
		assertTrue(out, cases.containsKey(k));
		return WindowDump.curves(cases.get(k));
	}

	static double mean(double[][] xy, double from, double to) {
		double s = 0;
		int n = 0;
		for (int i = 0; i < xy[0].length; i++)
			if (xy[0][i] >= from && xy[0][i] <= to) { s += xy[1][i]; n++; }
		// With no point in [from, to], n stays 0 and the result is NaN, which fails any
		// assertEquals.
		return s / n;
	}

	/**
	 * Requires both curves to be non-empty and of equal length, then compares y at each index; x
	 * is not checked.
	 */
	static void assertSame(double[][] a, double[][] b, double tol) {
		assertTrue(a[0].length > 0 && a[0].length == b[0].length);
		for (int i = 0; i < a[0].length; i++) assertEquals(a[1][i], b[1][i], tol);
	}

	@Test public void timeDomainFitsFindTheExponentials() {
		assertTrue(out.contains("R[0]=-1.000-j-0.000 | S[0]=-0.101-j-0.000"));   // case 0: -exp(-k / 9.9)
		Map<String, double[][]> c0 = curves(0), c2 = curves(2);
		assertSame(c0.get("Original Sequence"), c0.get("Approx-real"), 1e-9);
		// Case 2 fits two complex terms, and both residue and pole pairs must be printed exactly.
		assertTrue(out.contains("R[0]=1.000+j2.000 | S[0]=-1.000+j1.000") && out.contains("R[1]=2.000-j1.000 | S[1]=-2.000+j3.000"));
		assertSame(c2.get("Original Sequence - Real"), c2.get("Approx - Real"), 1e-9);
		assertSame(c2.get("Original Sequence - Imag"), c2.get("Approx - Imag"), 1e-9);
	}

	@Test public void frequencyDomainExtrapolationFollowsTheNetwork() {
		Map<String, double[][]> c = curves(1);
		double[][] re = c.get("GPOF resampled-real"), im = c.get("GPOF resampled-imag");
		// Starts at 1, so the first point is not checked. Each point is compared with the exact
		// S11 at its own x.
		for (int i = 1; i < re[0].length; i++) {   // x in GHz
			assertEquals(line(0, re[0][i]).real(), re[1][i], 0.01);
			assertEquals(line(0, im[0][i]).imag(), im[1][i], 0.01);
		}
	}

	@Test public void fourierPairsOfTheFits() {
		Map<String, double[][]> c3 = curves(3), c4 = curves(4);
		assertSame(c3.get("Analytical - Real"), c3.get("Semi-Analytical - Real"), 1e-3);
		assertSame(c3.get("Analytical - Imag"), c3.get("Semi-Analytical - Imag"), 1e-3);
		double[][] exact = c4.get("Analytical (Time) - Real"), fit = c4.get("Semi-Analytical - Real");
		for (int i = 0; i < fit[0].length; i++)
			if (fit[0][i] > 0.5) assertEquals(Math.exp(-fit[0][i]) * (0.3 * fit[0][i] + Math.sin(2 * fit[0][i])), fit[1][i], 0.01);
		// Index 100 is t = 10, where 0.3 t = 3 and sin 2t = sin 20.
		assertEquals(exact[1][100], Math.exp(-10) * (3 + Math.sin(20)), 1e-12);
	}

	@Test public void tdrOfTheFitsSettlesOnTheLineImpedance() {
		double[][][] tdr = {curves(5).get("TDR waveform (GPOF-P)"), curves(7).get("TDR waveform (GPOF)")};
		for (double[][] z : tdr) {
			// Before the first step, the reconstructed impedance must sit at the 50 ohm port.
			assertEquals(50, mean(z, 0, 0.1e-9), 1);
			assertEquals(75, mean(z, 0.4e-9, 1.0e-9), 4);
		}
		double[][] open = curves(8).get("TDR waveform (OPEN)");
		assertEquals(50, mean(open, 0, 0.99e-9), 1e-9);   // nothing before the window opens at 1 ns
		assertTrue(mean(open, 1.3e-9, 2e-9) < 48);        // the step back to 50 ohm at 1.2 ns reflects negatively
		assertEquals(0, mean(curves(8).get("TDR waveform (SORT)"), 2.1e-9, 2.5e-9), 3);
		for (int k : new int[] {11, 13})
			assertEquals(75, mean(curves(k).get("TDR impedance (GPOF)"), 0.5e-9, 1.0e-9), 8);
		assertEquals(75, mean(curves(12).get("TDR impedance (GPOF)"), 0.5e-9, 1.1e-9), 6);
	}

	@Test public void pulsesThroughTheLineMatchTheSimulation() {
		double[][] p = curves(6).get("pluse response (P-rail)");
		int peak = 0;
		// Index of the largest sample; the first one is kept on ties.
		for (int i = 0; i < p[0].length; i++) if (p[1][i] > p[1][peak]) peak = i;
		assertEquals(0.8e-9, p[0][peak], 0.15e-9);   // 0.7 ns delay plus half the 0.2 ns bit
		assertEquals(0.9, p[1][peak], 0.1);
		for (int k : new int[] {9, 10}) {
			Map<String, double[][]> c = curves(k);
			// The HSPICE pulse ends at 2.2 ns, so both curves must agree on its plateau and the
			// fit must be near zero from 3 ns on.
			assertEquals(mean(c.get("HSPICE"), 1.8, 2.1), mean(c.get("GPOF_Sim"), 1.8, 2.1), 0.06);   // in ns: 1 ns delay, 0.7 ns line
			assertEquals(0, mean(c.get("GPOF_Sim"), 3, 9), 0.01);
		}
	}

	/** The demo's algorithm on a caller's samples 2 exp(-0.1 k) + exp(-0.5 k), after a fit of fixed order 1: prints its terms and sample 0. */
	public static class CallerFits {
		public static void main(String[] args) {
			java.util.Vector<Jampack.Z> v = new java.util.Vector<Jampack.Z>();
			// Forty samples, of which sample 0 is 2 + 1 = 3.
			for (int k = 0; k < 40; k++) v.add(new Jampack.Z(2 * Math.exp(-0.1 * k) + Math.exp(-0.5 * k), 0));
			GPOF0 fixed = new GPOF0(v, 0, 1.0, 1);
			fixed.fit();
			GPOF0.selectAlternateAlgorithm(1);
			// A second fit on the same samples, under another algorithm, runs before the first fit
			// is read back.
			new GPOF0(v, -1, 1.0, 1).fit();
			System.out.println(fixed.getResidues().length + " " + v.get(0).re);
		}
	}

	@Test public void fitsKeepTheirFixedOrderAndTheCallersSamples() throws Exception {
		// "1 3.0" means one residue for the order-1 fit and an unchanged first sample.
		assertEquals("1 3.0", RunMain.run(tmp.getRoot(), CallerFits.class).trim());
	}

	@Test public void plotMainShowsTheImpulseResponseOfTheS11Fit() throws Exception {
		// Takes the impulse response from the curves of GPOF0_Plot's window.
		double[][] h = WindowDump.curves(RunMain.windows(tmp.getRoot(), GPOF0_Plot.class)).get("S11 response");
		int max = 0, min = 0;
		for (int i = 0; i < h[0].length; i++) {
			if (h[1][i] > h[1][max]) max = i;
			if (h[1][i] < h[1][min]) min = i;
		}
		assertEquals(0.2, h[0][max], 0.05);   // ns: the step up to 75 ohm
		// The minimum falls at the line's far end, where 75 ohm steps back to 50.
		assertEquals(1.2, h[0][min], 0.05);   // and back down
	}
}

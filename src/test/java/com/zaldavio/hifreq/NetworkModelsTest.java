package com.zaldavio.hifreq;

import static com.zaldavio.hifreq.Networks.*;
import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.dsp.Complex;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkModelsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static double[] freqs(int n, double step) {
		double[] f = new double[n];
		// Starts at one step, so no point is at 0 Hz.
		for (int i = 0; i < n; i++) f[i] = (i + 1) * step;
		return f;
	}

	// a lossless line of impedance zc and delay tau, referenced to 50 ohm
	static TwoPortNetwork line(double[] f, double zc, double tau) {
		return TransmissionLineModel.fromPropagation(f, new Complex(0, -4 * Math.PI * tau), new Complex(zc));
	}

	@Test public void lineModelsGiveTheTelegrapherTwoPort() {
		double[] f = freqs(5, 2e8);
		TwoPortNetwork matched = line(f, 50, 1e-9);   // S21 = exp(-j w tau), S11 = 0
		for (int i = 0; i < 5; i++) {
			assertClose(new Complex(0, -2 * Math.PI * f[i] * 1e-9).exp(), matched.getSRow(2)[i], 1e-12);
			assertEquals(0, matched.getSRow(0)[i].abs(), 1e-12);
		}
		// 9 arguments, style 0: R0, Rs, L0, G0, Gd, C0 for a 50 ohm, 5 ns/m line 0.1 m long
		TwoPortNetwork rlgc = new TransmissionLineModel(f, 0, 0, 2.5e-7, 0, 0, 1e-10, 0.1, 0).toNetwork(50);
		assertClose(matched.getSRow(2)[3], new TransmissionLineModel(f, 0, 0, 2.5e-7, 0, 0, 1e-10, 0.2, 0)
				.toNetwork(50).getSRow(2)[3], 1e-12);   // 0.2 m is 1 ns
		// Lossless and matched, so |S21| is 1.
		assertEquals(1, rlgc.getSRow(2)[2].abs(), 1e-12);
		// style 1 with loss: passive, and the style 1 / style 0 / default factories give networks at f
		TwoPortNetwork lossy = new TransmissionLineModel(f, 50, 4, 10, 1, 1e9, 0.02, 0.1, 1).toNetwork(50);
		// Loss grows with frequency: |S21| falls from the first point to the last and stays below
		// 1.
		assertTrue(lossy.getSRow(2)[4].abs() < lossy.getSRow(2)[0].abs() && lossy.getSRow(2)[0].abs() < 1);
		for (TwoPortNetwork n : new TwoPortNetwork[] {TransmissionLineModel.withStyleOneDefaults(f, 0, 0, 0, 0, 0, 0, 50),
				TransmissionLineModel.withStyleZeroDefaults(f, 0, 0, 0, 0, 0, 0, 50)}) {
			assertEquals(5, n.getSRow(0).length);
			assertTrue(n.getSRow(2)[4].abs() < 1);
		}
		TwoPortNetwork d = TransmissionLineModel.withDefaultCoefficients(f, 50, 0);   // Zc 47 ohm, 1.3 ns
		double g = (47.0 / 50 - 50 / 47.0), t = Math.tan(2 * Math.PI * f[1] * 1.3e-9);
		// A line of normalized impedance z = 47/50 and length theta has S11 = j (z - 1/z) sin
		// theta / (2 cos theta + j (z + 1/z) sin theta). Dividing by cos theta gives this
		// magnitude.
		assertEquals(Math.abs(g * t) / Math.hypot(2, (47.0 / 50 + 50 / 47.0) * t), d.getSRow(0)[1].abs(), 1e-12);
	}

	@Test public void twoPortsCascadeSwapAndConvertThroughT() {
		double[] f = freqs(4, 3e8);
		TwoPortNetwork a = line(f, 70, 0.3e-9), b = line(f, 30, 0.2e-9);
		// Copies, so a and b stay unchanged for the later checks.
		TwoPortNetwork ab = new TwoPortNetwork(a);
		ab.cascadeAfter(b);   // a then b
		TwoPortNetwork ba = new TwoPortNetwork(a);
		ba.cascadeAfterT(b);  // b then a
		TwoPortNetwork reversed = new TwoPortNetwork(ab);
		reversed.swapPorts();   // ports swapped: b then a, the same as ba
		for (int p = 0; p < 4; p++) assertClose(ba.getSRow(p)[2], reversed.getSRow(p)[2], 1e-12);
		// Two different lines in cascade are asymmetric, S11 differing from S22, so the swap check
		// above tests something.
		assertTrue(ab.getSRow(0)[2].minus(ab.getSRow(3)[2]).abs() > 1e-3);
		ab.cascadePrependAlt(a);   // peel a off the front again: b remains
		ab.cascadeAppendAlt(new TwoPortNetwork(f, 0, 0, true));   // a zero series impedance changes nothing
		for (int p = 0; p < 4; p++) assertClose(b.getSRow(p)[1], ab.getSRow(p)[1], 1e-12);
		TwoPortNetwork l = TwoPortNetwork.fromFrequencies(f, 0, 0);   // series j w 1.5 nH
		Complex s = new Complex(0, 2 * Math.PI * f[0] * 1.5e-9);
		// A series impedance Z in 50 ohm gives S11 = Z / (Z + 100).
		assertClose(s.div(s.plus(new Complex(100))), l.getSRow(0)[0], 1e-12);
		TwoPortNetwork shunt = new TwoPortNetwork(f, 1e-12, 0, false);   // shunt j w 1 pF
		Complex y = new Complex(0, 2 * Math.PI * f[0] * 1e-12).scale(50);
		// A shunt admittance Y in 50 ohm gives S11 = -50 Y / (50 Y + 2).
		assertClose(y.negate().div(y.plus(new Complex(2))), shunt.getSRow(0)[0], 1e-12);
	}

	@Test public void renormalizesTo75AndBack() {
		double[] f = freqs(3, 1e9);
		TwoPortNetwork net = line(f, 30, 0.1e-9);
		TouchstoneNetwork reference = new TouchstoneNetwork(net);
		reference.sToZ();
		// The base index is a global Jampack setting, so it is reset here whatever an earlier test
		// left.
		try { Jampack.Parameters.setBaseIndex(1); } catch (Exception e) { throw new AssertionError(e); }   // as in a new run
		Renormalizer r = new Renormalizer(net);
		r.renormalize(new Complex[] {new Complex(75), new Complex(75)});
		for (int i = 0; i < 3; i++) {   // S = (Z/75 + I)^-1 (Z/75 - I)
			Complex z11 = reference.zParams[0][i].scale(1 / 75.0), z12 = reference.zParams[1][i].scale(1 / 75.0);
			Complex one = new Complex(1), p = z11.plus(one), m = z11.minus(one);
			Complex det = p.times(p).minus(z12.times(z12));
			// For a symmetric Z = [[a, b], [b, a]] with p = a + 1 and m = a - 1: S11 = (p m - b^2)
			// / det and S21 = b (p - m) / det, where det = p^2 - b^2.
			assertClose(m.times(p).minus(z12.times(z12)).div(det), r.getSRow(0)[i], 1e-9);
			assertClose(z12.times(p).minus(m.times(z12)).div(det), r.getSRow(2)[i], 1e-9);
		}
		r.renormalizeToDefault(0);
		// Renormalizing back to 50 ohm returns the original S.
		assertClose(net.getSRow(0)[1], r.getSRow(0)[1], 1e-9);
	}

	@Test public void deembedderPeelsTheDominantReflection() {
		double[] f = new double[101];
		// Starts at 0 Hz, unlike freqs().
		for (int i = 0; i < f.length; i++) f[i] = i * 2e7;
		try { Jampack.Parameters.setBaseIndex(1); } catch (Exception e) { throw new AssertionError(e); }
		Deembedder d = new Deembedder(line(f, 75, 0.5e-9));   // a 75 ohm line between 50 ohm ports
		// Index 30 is 600 MHz.
		assertTrue(d.getSRow(0)[30].abs() > 0.1);   // mismatched before
		TwoPortNetwork peeled = d.peelLeft();
		assertEquals(101, peeled.getSRow(0).length);
		for (int i = 1; i < f.length; i += 10) {   // now referenced to 75 ohm: matched, lossless
			assertEquals(0, d.getSRow(0)[i].abs(), 1e-6);
			assertEquals(1, d.getSRow(2)[i].abs(), 1e-6);
		}
	}

	// rank-deficient traces: S22 = 0.2 at every frequency behind a line, and S11 at round-off level on a 50 ohm line
	@Test public void deembedderPeelsConstantAndMatchedTraces() {
		double[] f = new double[101];
		for (int i = 0; i < f.length; i++) f[i] = i * 2e7;
		TwoPortNetwork lineAndR = line(f, 50, 0.5e-9);
		lineAndR.cascadeAfter(new TwoPortNetwork(f, 0, 25, true));   // then a series 25 ohm
		Deembedder d = new Deembedder(lineAndR);
		d.peelLeft();   // the line peeled: 25 ohm between 75 ohm ports remains
		for (int i = 0; i < f.length; i += 10) {
			// 25 ohm in series between 75 ohm ports gives S11 = 25 / 175 = 1/7 and S21 = 150 / 175
			// = 6/7.
			assertClose(new Complex(1 / 7.0), d.getSRow(0)[i], 1e-9);
			assertClose(new Complex(6 / 7.0), d.getSRow(2)[i], 1e-9);
		}
		Deembedder matched = new Deembedder(new TransmissionLineModel(freqs(101, 2e7), 0, 0, 2.5e-7, 0, 0, 1e-10, 0.1, 0).toNetwork(50));
		matched.peelLeft();
		for (int i = 0; i < 101; i += 10) assertEquals(0, matched.getSRow(0)[i].abs(), 1e-9);
	}

	@Test public void rlgcFileGivesTheLineOnAnySweep() throws Exception {
		File rlgc = tmp.newFile("line.rlgc");
		// HSPICE W-element order: L, C, R, G, Rs, Gd; 50 ohm, 5 ns/m, lossless
		Files.write(rlgc.toPath(), "* one line\n1\n2.5e-7\n1e-10\n0\n0\n0\n0\n".getBytes());
		RlgcModel m = new RlgcModel();
		m.parseRlgc(rlgc.getPath());
		double[] f = freqs(7, 0.13e9);
		// 5 ns/m over 1 m gives S21 = exp(-j w 5 ns).
		TouchstoneNetwork n = m.computeSParameters(f, 50);   // the model's length is 1 m
		assertEquals(7, n.getSRow(0).length);
		for (int i = 0; i < 7; i++) {
			assertEquals(0, n.getSRow(0)[i].abs(), 1e-9);
			assertClose(new Complex(0, -2 * Math.PI * f[i] * 5e-9).exp(), n.getSRow(2)[i], 1e-9);
		}
	}

	@Test public void lineParametersComeBackFromTheSParameters() throws Exception {
		// R0 = 5 ohm/m, L0 = 250 nH/m, G = 1e-11 S/m per Hz, C0 = 100 pF/m, 5 cm long
		double[] f = freqs(100, 1e7);
		TwoPortNetwork line = new TransmissionLineModel(f, 5, 0, 2.5e-7, 0, 1e-11, 1e-10, 0.05, 0).toNetwork(50);
		File s2p = tmp.newFile("line.s2p");
		line.writeFile("S2P", s2p.getPath(), "RI");
		String out = RunMain.inProcessObject(new Runnable() {
			// 0.05 m / 2.54e-5 m per mil = 1968.5 mil.
			public void run() { new LineParameterExtractor(0.05 / 2.54e-5, s2p.getPath()); }   // 5 cm in mil
		});
		// Each extracted value must be within 1 % of the model.
		assertEquals(5, value(out, "R0[0]="), 0.05);
		assertEquals(2.5e-7, value(out, "L0[0]="), 2.5e-9);
		assertEquals(1e-11, value(out, "Gd[0]="), 1e-13);
		assertEquals(1e-10, value(out, "C0[0]="), 1e-12);
	}

	static double value(String out, String key) {
		// The key is quoted because "[0]" would otherwise be a character class.
		Matcher m = Pattern.compile(Pattern.quote(key) + "(\\S+)").matcher(out);
		assertTrue(key, m.find());
		return Double.parseDouble(m.group(1));
	}
}

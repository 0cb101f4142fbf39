/*
 * Runs each command-line tool through RunMain.run with the temporary folder as working folder. The
 * tests read the output files with TouchstoneNetwork and check their fields directly: sParams is
 * [row][frequency] with row-major rows, and frequencies are in Hz. Inputs come from
 * Networks.write, filled by pattern or by the symmetric 4-port below, so each expected value can
 * be worked out by hand. RunMain returns what the tool printed, which some tests search for
 * messages or fitted values.
 */
package com.zaldavio.hifreq;

import static com.zaldavio.hifreq.Networks.*;
import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.dsp.Complex;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line tools, run as a user runs them, with plain file names in the working folder. */
public class TouchstoneToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Frequencies in the unit passed to write, mostly GHz.
	 */
	static final double[] F = {1, 2, 3};

	File file(String name) { return new File(tmp.getRoot(), name); }

	TouchstoneNetwork read(String name) { return new TouchstoneNetwork(file(name).getPath()); }

	String run(Class<?> tool, String... args) throws Exception { return RunMain.run(tmp.getRoot(), tool, args); }

	@Test public void twoPortFromOnePortTabularData() throws Exception {
		Files.write(file("one.txt").toPath(), "! f mag ang\n1e9 0.5 30\n2e9 0.25 -60\n".getBytes());
		run(DataItem2PortFrom1Port.class, "./one.txt", "MA");   // a path from "./": the name is kept
		// The output is named after the input with a .s2p extension.
		TouchstoneNetwork n = read("one.s2p");
		assertEquals(2, n.portCount);
		assertEquals(2e9, n.frequencies[1], 1);
		// The second row is 0.25 at −60 degrees, stored in S11; S21 (row 2) stays zero.
		assertClose(new Complex(0.25 * Math.cos(Math.toRadians(-60)), 0.25 * Math.sin(Math.toRadians(-60))), n.sParams[0][1], 1e-7);
		assertClose(new Complex(), n.sParams[2][0], 1e-9);
	}

	@Test public void fourPortFromSixTwoPortFiles() throws Exception {
		String[] pairs = {"1:2", "1:3", "1:4", "2:3", "2:4", "3:4"};
		String[] names = new String[7];
		for (int k = 0; k < 6; k++) {
			Complex[][] s = new Complex[4][F.length];
			for (int f = 0; f < F.length; f++) {
				// File k describes pair k of the list; the imaginary part of S11 is the frequency
				// index.
				s[0][f] = new Complex(0.1 * (k + 1), f);       // S11: reflection of the first port of the pair
				s[1][f] = new Complex(k + 1, 0.5);             // S12
				s[2][f] = new Complex(k + 1, -0.5);            // S21
				s[3][f] = new Complex(0.01 * (k + 1), 0);      // S22
			}
			names[k] = "p" + k + ".s2p";
			// RI and MA alternate, so the tool must read both formats.
			write(file(names[k]), "GHz", "S", k % 2 == 0 ? "RI" : "MA", F, s);
		}
		// The seventh argument names the pairs of the six files, in order, joined by underscores.
		names[6] = "1:2_1:3_1:4_2:3_2:4_3:4";
		run(DataItem4PortFrom2Ports.class, names);
		TouchstoneNetwork n = read("combined.s4p");
		assertEquals(4, n.portCount);
		assertEquals(3, n.frequencies[2], 1e-9);
		// Port 1 is the first port of pairs 1:2, 1:3 and 1:4 (k = 0, 1, 2), and its imaginary part
		// at index 2 is 2.
		assertClose(new Complex(0.2, 2), n.sParams[0][2], 1e-6);              // port 1: (0.1 + 0.2 + 0.3)/3
		assertClose(new Complex((0.03 + 0.05 + 0.06) / 3, 0), n.sParams[15][0], 1e-6);   // port 4: S22 of 1:4, 2:4, 3:4
		// Pair 2:4 is k = 4, so S12 there is (5, 0.5).
		assertClose(new Complex(5, 0.5), n.sParams[1 * 4 + 3][1], 1e-6);     // S24 from the fifth file
		assertClose(new Complex(5, -0.5), n.sParams[3 * 4 + 1][1], 1e-6);
		// Two arguments are rejected with a usage message.
		assertTrue(run(DataItem4PortFrom2Ports.class, "a", "b").contains("Expecting 6 or 7 arguments"));
	}

	@Test public void reindexesThePorts() throws Exception {
		write(file("in.s4p"), "MHz", "S", "RI", F, pattern(4, 3));
		// The order 1,3,2,4 swaps ports 2 and 3.
		run(DataItemReIndexing.class, "./in.s4p", "1,3,2,4", "out.s4p");
		TouchstoneNetwork n = read("out.s4p");
		// The unit comes back written as MHZ.
		assertEquals("MHZ", n.frequencyUnit);
		assertClose(pattern(4, 3)[2 * 4 + 1][2], n.sParams[1 * 4 + 2][2], 1e-7);   // new (2,3) is old (3,2)
		assertClose(pattern(4, 3)[3 * 4 + 3][0], n.sParams[15][0], 1e-7);
	}

	@Test public void changesTheSignsOfAPortsRowAndColumn() throws Exception {
		write(file("in.s4p"), "GHz", "S", "DB", F, pattern(4, 3));
		// Port 3 flips the sign of its row and column; S33 lies on both, flips twice and keeps its
		// sign, and S24 is not touched.
		run(DataItemSignChanges.class, "./in.s4p", "3", "out.s4p");
		TouchstoneNetwork n = read("out.s4p");
		Complex[][] s = pattern(4, 3);
		assertClose(s[2 * 4 + 0][1].negate(), n.sParams[2 * 4 + 0][1], 1e-7);
		assertClose(s[1 * 4 + 2][1].negate(), n.sParams[1 * 4 + 2][1], 1e-7);
		assertClose(s[2 * 4 + 2][1], n.sParams[2 * 4 + 2][1], 1e-7);
		assertClose(s[1 * 4 + 3][1], n.sParams[1 * 4 + 3][1], 1e-7);
	}

	@Test public void fixesTheSignOfOnePair() throws Exception {
		write(file("in.s4p"), "GHz", "S", "MA", F, pattern(4, 3));
		// Only S24 and S42 change sign; S23 stays as it was.
		run(DataItemSignFix.class, "./in.s4p", "2,4", "out.s4p");
		TouchstoneNetwork n = read("out.s4p");
		Complex[][] s = pattern(4, 3);
		assertClose(s[1 * 4 + 3][0].negate(), n.sParams[1 * 4 + 3][0], 1e-7);
		assertClose(s[3 * 4 + 1][0].negate(), n.sParams[3 * 4 + 1][0], 1e-7);
		assertClose(s[1 * 4 + 2][0], n.sParams[1 * 4 + 2][0], 1e-7);
	}

	// a symmetric 4-port: S11 = S33 = a, S13 = S31 = b, the others c
	static Complex[][] symmetric() {
		// a − b = (0.2, 0.3) and a + b = (0.4, −0.1) are the differential and common-mode values
		// checked below.
		Complex a = new Complex(0.3, 0.1), b = new Complex(0.1, -0.2), c = new Complex(0.05, 0.02);
		Complex[][] s = new Complex[16][F.length];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int f = 0; f < F.length; f++)
					s[i * 4 + j][f] = i == j ? a : Math.abs(i - j) == 2 ? b : c;
		return s;
	}

	@Test public void fourPortToMixedModeAndBack() throws Exception {
		write(file("in.s4p"), "GHz", "S", "RI", F, symmetric());
		// "m" converts to mixed mode and "n" converts back; the round trip must restore the
		// original S.
		run(DataItem4Port.class, "./in.s4p", "1234", "m", "mixed.s4p");
		TouchstoneNetwork m = read("mixed.s4p");
		assertClose(new Complex(0.2, 0.3), m.sParams[0][0], 1e-7);      // Sdd11 = S11 - S13
		assertClose(new Complex(0.4, -0.1), m.sParams[2 * 4 + 2][0], 1e-7);   // Scc11 = S11 + S13
		// Row 0, column 2 is zero because the symmetry gives no mode conversion.
		assertClose(new Complex(), m.sParams[0 * 4 + 2][0], 1e-7);     // no mode conversion
		run(DataItem4Port.class, "mixed.s4p", "1234", "n", "normal.s4p");
		assertClose(symmetric()[2][1], read("normal.s4p").sParams[2][1], 1e-7);
	}

	@Test public void mixedModeOfAFileAndOfAFolder() throws Exception {
		write(file("in.s4p"), "GHz", "S", "RI", F, symmetric());
		run(DataItemMixedMode.class, "./in.s4p", "1,3,2,4", "m", "out.s4p");
		assertClose(new Complex(0.2, 0.3), read("out.s4p").sParams[0][1], 1e-7);
		// With only the file name, the tool uses its defaults.
		run(DataItemMixedMode.class, "in.s4p");   // by default the pairs 1,3 and 2,4, into output.s4p
		assertClose(new Complex(0.2, 0.3), read("output.s4p").sParams[0][1], 1e-7);
		File dir = tmp.newFolder("batch");
		write(new File(dir, "a.s4p"), "GHz", "S", "RI", F, symmetric());
		write(new File(dir, "b.s4p"), "GHz", "S", "MA", F, symmetric());
		// -all converts every file in the folder, writing a name_mx.s4p beside each one; row 10 (2
		// × 4 + 2) is then (0.4, −0.1).
		run(DataItemMixedMode.class, "-all", "./batch", "1,3,2,4", "m");
		assertClose(new Complex(0.4, -0.1), new TouchstoneNetwork(new File(dir, "b_mx.s4p").getPath()).sParams[10][2], 1e-7);
		assertTrue(new File(dir, "a_mx.s4p").exists());
	}

	@Test public void onePortModelFitsASeriesRlc() throws Exception {
		double r = 5, l = 2e-9, c = 1e-12;
		double[] f = new double[31];
		Complex[][] z = new Complex[1][f.length];
		for (int i = 0; i < f.length; i++) {
			f[i] = 0.1 + 0.1 * i;
			double w = 2 * Math.PI * f[i] * 1e9;
			// Z = R + j(ωL − 1/(ωC)), with resonance at 1/(2π√(LC)) ≈ 3.56 GHz, above the fitted
			// 0.5 to 2.5 GHz band.
			z[0][i] = new Complex(r, w * l - 1 / (w * c));
		}
		write(file("rlc.s1p"), "GHz", "Z", "RI", f, z);   // Z data: read and turned into S
		String out = run(OnePortModel.class, "./rlc.s1p", "-fmin", "0.5e9", "-fmax", "2.5e9");
		// The text after "L=" splits on ", Name=" into L, C, R and a fourth value expected to be
		// 0.
		String fit = out.substring(out.indexOf("L=") + 2);
		String[] parts = fit.split(", [A-Za-z]+=");
		assertEquals(l, Double.parseDouble(parts[0]), 1e-15);
		assertEquals(c, Double.parseDouble(parts[1]), 1e-18);
		assertEquals(r, Double.parseDouble(parts[2]), 1e-6);
		assertEquals(0, Double.parseDouble(parts[3].trim()), 1e-6);
	}
}

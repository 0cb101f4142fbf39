/*
 * Checks TouchstoneNetwork by writing networks, reading them back and comparing entries with
 * assertClose. Data comes from the network's own writer or from Networks.write, usually filled by
 * pattern so every entry differs. S entries are indexed row-major, row i × ports + j, so for a
 * 2-port row 2 is S21. The tests cover CITI formats, the 2-port column order, port reindexing,
 * short option lines, Z and Y input, port data forms, frequency units, resampling and GPOF fits.
 */
package com.zaldavio.hifreq;

import static com.zaldavio.hifreq.Networks.*;
import static org.junit.Assert.*;

import com.zaldavio.dsp.Complex;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TouchstoneNetworkTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only a path in the temporary folder; the file is not created.
	 */
	File file(String name) { return new File(tmp.getRoot(), name); }

	@Test public void citiFilesReadBackWhatWasWritten() throws Exception {
		Complex[][] s = pattern(2, 3);
		TouchstoneNetwork n = new TouchstoneNetwork(new double[] {1, 2, 3}, "S", s, 50, "GHz");
		// Each format is written and read back; the GHz frequencies return in Hz, so 3 becomes
		// 3e9.
		for (String format : new String[] {"MA", "DB", "RI"}) {
			n.writeFile("CITI", file(format + ".cti").getPath(), format);
			TouchstoneNetwork back = new TouchstoneNetwork(file(format + ".cti").getPath());
			assertEquals(2, back.getPortCount());
			assertEquals(3e9, back.getFrequencies()[2], 1e-3);
			for (int p = 0; p < 4; p++)
				for (int f = 0; f < 3; f++) assertClose(s[p][f], back.getSRow(p)[f], 1e-6);
		}
	}

	// 2-port Touchstone records are S11 S21 S12 S22; CITI blocks are placed by their names
	@Test public void twoPortFilesHoldSijAtItsPlace() throws Exception {
		Complex[][] s = pattern(2, 1);   // S12 = 0.1 + 0.02j, S21 = 0.2 + 0.01j
		new TouchstoneNetwork(new double[] {1}, "S", s, 50, "GHz").writeFile("S2P", file("w.s2p").getPath(), "RI");
		// Dropping the ! and # lines leaves the frequency and four pairs: 9 columns.
		String[] cols = new String(java.nio.file.Files.readAllBytes(file("w.s2p").toPath())).replaceAll("[!#][^\n]*", "").trim().split("\\s+");
		assertEquals(9, cols.length);
		// Column 2 + 2q holds the imaginary part of the q-th pair; q % 2 × 2 + q / 2 maps q = 1 to
		// row 2 (S21) and q = 2 to row 1 (S12).
		for (int q = 0; q < 4; q++) assertEquals(s[q % 2 * 2 + q / 2][0].imag(), Double.parseDouble(cols[2 + 2 * q]), 1e-7);
		TouchstoneNetwork back = new TouchstoneNetwork(file("w.s2p").getPath());
		for (int p = 0; p < 4; p++) assertClose(s[p][0], back.getSRow(p)[0], 1e-7);
		// The blocks are declared S11, S21, S12, S22 with values 0.1 to 0.4, so row 2 (S21) must
		// read 0.2.
		java.nio.file.Files.write(file("c.cti").toPath(), ("CITIFILE A.01.00\nVAR FREQ MAG 1\nDATA S[1,1] RI\nDATA S[2,1] RI\n"
			+ "DATA S[1,2] RI\nDATA S[2,2] RI\nVAR_LIST_BEGIN\n1e9\nVAR_LIST_END\nBEGIN\n0.1,0\nEND\nBEGIN\n0.2,0\nEND\n"
			+ "BEGIN\n0.3,0\nEND\nBEGIN\n0.4,0\nEND\n").getBytes());
		assertClose(new Complex(0.2), new TouchstoneNetwork(file("c.cti").getPath()).getSRow(2)[0], 1e-12);
		// The tabular pairs follow the same S11 S21 S12 S22 order, so the second pair, 0.2, lands
		// in row 2.
		java.nio.file.Files.write(file("t.txt").toPath(), "1e9 0.1 0 0.2 0 0.3 0 0.4 0\n".getBytes());
		TouchstoneNetwork tabular = new TouchstoneNetwork();
		tabular.readTabular(file("t.txt").getPath(), "RI");
		assertClose(new Complex(0.2), tabular.getSRow(2)[0], 1e-12);
	}

	/**
	 * The order 2, 1, 4, 3 swaps ports 1 and 2 and ports 3 and 4, so new (i, j) is old (i ^ 1, j ^
	 * 1); this is checked at frequency index 5.
	 */
	@Test public void reindexesAFourPort() {
		TouchstoneNetwork n = new TouchstoneNetwork(new double[] {1, 2, 3, 4, 5, 6}, "S", pattern(4, 6), 50, "GHz");
		n.reindexPorts(new int[] {2, 1, 4, 3});
		n.resampleAtCurrentFrequencies();   // keeps the new order
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) assertClose(pattern(4, 6)[(i ^ 1) * 4 + (j ^ 1)][5], n.getSRow(i * 4 + j)[5], 1e-12);
	}

	@Test public void optionLineFieldsMayBeLeftOutAndAMissingFileIsNoCrash() throws Exception {
		// Two numbers after the frequency make a 1-port; the frequencies are in MHz, so 2 becomes
		// 2e6 Hz.
		java.nio.file.Files.write(file("short.s1p").toPath(), "# MHz RI ! no parameter or resistance\n1 0.5 0.1\n2 0.25 0\n".getBytes());
		TouchstoneNetwork n = new TouchstoneNetwork(file("short.s1p").getPath());
		assertEquals(1, n.getPortCount());
		assertEquals(2e6, n.getFrequenciesHz()[1], 1e-6);
		assertClose(new Complex(0.5, 0.1), n.getSRow(0)[0], 1e-12);
		// Reading a missing file must return without throwing.
		new TouchstoneNetwork().readTouchstone(file("missing.s2p").getPath());
	}

	// a T network: series 10 ohm on each side, 100 ohm shunt
	static Complex[][] tNetworkZ() {
		// Z11 = Z22 = 10 + 100 = 110 and Z12 = Z21 = 100; the rows are Z11, Z12, Z21, Z22, each at
		// two frequencies.
		Complex a = new Complex(110), b = new Complex(100);
		return new Complex[][] {{a, a}, {b, b}, {b, b}, {a, a}};
	}

	@Test public void zAndYFilesAreReadAsSAndConvertBack() throws Exception {
		double[] f = {1, 2};
		write(file("t.s2p"), "GHz", "Z", "RI", f, tNetworkZ());
		Complex[][] y = new Complex[4][2];
		for (int f0 = 0; f0 < 2; f0++) {
			// Y is the inverse of Z: det = 110² − 100² = 2100, so Y11 = 110/2100 and Y12 =
			// −100/2100.
			y[0][f0] = y[3][f0] = new Complex(110.0 / 2100);
			y[1][f0] = y[2][f0] = new Complex(-100.0 / 2100);
		}
		write(file("y.s2p"), "GHz", "Y", "MA", f, y);
		// S = (Z/50 + I)^-1 (Z/50 - I) for Z = [[110, 100], [100, 110]]
		double p = 110 / 50.0, q = 100 / 50.0, det = (p + 1) * (p + 1) - q * q;
		Complex s11 = new Complex(((p + 1) * (p - 1) - q * q) / det), s21 = new Complex(2 * q / det);
		for (String name : new String[] {"t.s2p", "y.s2p"}) {
			TouchstoneNetwork n = new TouchstoneNetwork(file(name).getPath());
			assertClose(s11, n.getSRow(0)[1], 1e-9);
			assertClose(s21, n.getSRow(2)[0], 1e-9);
			// After zToY both zParams and yParams are filled as [row][frequency].
			n.zToY();   // through Z
			assertClose(new Complex(110), n.zParams[0][0], 1e-6);
			assertClose(new Complex(-100.0 / 2100), n.yParams[1][1], 1e-9);
			// The indices run past the four S rows: 4 + 1 gives Y row 1 (Y12) and 8 + 2 gives Z
			// row 2 (Z21).
			assertArrayEquals(new double[] {-100.0 / 2100, -100.0 / 2100}, n.getPortData(4 + 1, "Real"), 1e-12);
			assertArrayEquals(new double[] {100, 100}, n.getPortData(8 + 2, "Magnitude"), 1e-6);
		}
	}

	@Test public void portDataOfSInEachForm() throws Exception {
		// S = 0.5j has real part 0, imaginary part 0.5, dB ≈ −6.02 and a phase of 90 degrees.
		Complex[][] s = {{new Complex(0, 0.5)}};
		TouchstoneNetwork n = new TouchstoneNetwork(new double[] {1}, "S", s, 50, "GHz");
		assertEquals(0, n.getPortData(0, "Real")[0], 1e-12);
		assertEquals(0.5, n.getPortData(0, "Imag")[0], 1e-12);
		assertEquals(20 * Math.log10(0.5), n.getPortData(0, "dB")[0], 1e-12);
		assertEquals(90, n.getPortData(0, "Phase")[0], 1e-12);
		assertEquals(0.5, n.getPortData(0, "Magnitude")[0], 1e-12);
	}

	@Test public void normalizesTheFrequencyUnit() throws Exception {
		// Hz data at 1e8 and 5e9 becomes 0.1 and 5 in GHz, while getFrequenciesHz keeps the Hz
		// values.
		write(file("hz.s1p"), "Hz", "S", "RI", new double[] {1e8, 5e9}, new Complex[][] {{new Complex(0.1), new Complex(0.2)}});
		TouchstoneNetwork n = new TouchstoneNetwork(file("hz.s1p").getPath());
		n.normalizeFrequencyUnit();
		assertEquals("GHz", n.getFrequencyUnit());
		assertArrayEquals(new double[] {0.1, 5}, n.getFrequencies(), 1e-12);
		assertArrayEquals(new double[] {1e8, 5e9}, n.getFrequenciesHz(), 1e-3);
	}

	// a delay line: S21 = exp(-j 2 pi f tau), even real part and odd imaginary part
	@Test public void resamplesLinearlyInHzAndAtItsOwnFrequencies() throws Exception {
		// τ = 0.1 ns; 41 points from 0.05 to 2.05 GHz in steps of 0.05 GHz.
		double tau = 0.1e-9;
		double[] f = new double[41];
		Complex[][] s = new Complex[1][41];
		for (int i = 0; i < 41; i++) {
			f[i] = 0.05 + 0.05 * i;   // GHz
			s[0][i] = new Complex(0, -2 * Math.PI * f[i] * 1e9 * tau).exp();
		}
		write(file("delay.s1p"), "GHz", "S", "RI", f, s);
		TouchstoneNetwork n = new TouchstoneNetwork(file("delay.s1p").getPath());
		// Resampling at its own frequencies must leave both the values and the axis as they were.
		n.resampleAtCurrentFrequencies();
		assertClose(s[0][7], n.getSRow(0)[7], 1e-9);
		assertEquals(f[7], n.getFrequencies()[7], 1e-12);
		// The new axis starts at 0 Hz, so index 13 is 1.3 GHz, given in the network's GHz unit;
		// the 2e-3 tolerance allows for linear interpolation.
		n.resampleLinear(21, 0.1e9);   // 0 to 2 GHz in steps of 0.1 GHz
		assertEquals(21, n.getSRow(0).length);
		assertEquals(1.3, n.getFrequencies()[13], 1e-12);
		for (int i = 0; i <= 20; i++) assertClose(new Complex(0, -2 * Math.PI * i * 0.1e9 * tau).exp(), n.getSRow(0)[i], 2e-3);
		assertEquals(0, n.getSRow(0)[0].imag(), 0);   // real at 0 Hz
	}

	@Test public void resamplingFitsTheChosenTraces() throws Exception {
		double[] f = new double[40];
		for (int i = 0; i < 40; i++) f[i] = 0.05e9 * (i + 1);
		// The line's frequencies are in Hz, 0.05 to 2 GHz.
		TouchstoneNetwork n = NetworkModelsTest.line(f, 50, 0.2e-9);   // a matched 0.2 ns line, in Hz
		// Chooses which rows get a fit: only row 2 (S21), so row 0 gets none.
		n.cloneIndices(new int[] {2});
		n.resampleLinear(41, 0.05e9);
		com.zaldavio.dsp.GPOF0[] fits = n.getGpofModels();
		assertNull(fits[0]);
		for (double x : new double[] {0.3e9, 1.05e9})   // the fit runs on the network's axis from 0
			assertClose(new Complex(0, -2 * Math.PI * x * 0.2e-9).exp(), fits[2].evaluate(x), 1e-3);
	}
}

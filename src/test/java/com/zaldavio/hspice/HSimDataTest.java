/*
 * Writes small HSPICE result files with HspiceFiles in little-endian, big-endian and ASCII form
 * and checks what HSimData reads from them. The checks cover variable names, page axes, signal
 * sequences, complex values in several forms, sweeps and export to text. The same HSimData must
 * report that it is not ready when a file is unreadable or missing, and its export must then write
 * nothing. main is run in the temporary folder and its printed summary is checked.
 */
package com.zaldavio.hspice;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HSimDataTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three rows of TIME, v(1), v(2): t = 0, 1 ns and 2 ns.
	 */
	static final float[] TRAN = {0f, 1f, 2f, 1e-9f, 1.5f, -2.5f, 2e-9f, 3f, 0.25f};

	private HSimData tran(String mode) throws Exception {
		// Type 1 for each of the three signals, no sweep and a single page.
		File f = HspiceFiles.write(tmp.newFile("t." + mode + ".tr0"), mode, new int[] {1, 1, 1},
				new String[] {"TIME", "v(1)", "v(2)"}, null, new float[][] {TRAN});
		return new HSimData(f.getPath());
	}

	@Test public void readsLittleEndianBigEndianAndAsciiTransient() throws Exception {
		for (String mode : new String[] {"little", "big", "ascii"}) {
			HSimData d = tran(mode);
			assertTrue(mode, d.isReady());
			assertArrayEquals(new String[] {"TIME", "v(1)", "v(2)"}, d.getVarNames());
			assertArrayEquals(new float[] {0f, 1e-9f, 2e-9f}, d.getPageValues(0), 1e-13f);
			// The third column of each row: 2, −2.5 and 0.25.
			assertArrayEquals(new float[] {2f, -2.5f, 0.25f}, d.getDataSequence("v(2)", 0, false), 1e-6f);
			// An unknown name gives null.
			assertNull(d.getDataSequence("v(9)", 0, false));
			assertFalse(d.hasComplexVars());
		}
	}

	// AC data: HERTZ, a complex v(1) (two columns), swept over two pages
	private HSimData sweptAc(String mode) throws Exception {
		// Each page starts with its sweep value (10, then 20), followed by rows of HERTZ, Re and
		// Im: page 0 is 3+4j and −j, page 1 is −3 and 1+1j.
		float[][] pages = {{10f, 1e6f, 3f, 4f, 2e6f, 0f, -1f}, {20f, 1e6f, -3f, 0f, 2e6f, 1f, 1f}};
		// The type code 2 comes first and v(1) second, so v(1) has the code 1 that HspiceFiles
		// treats as complex.
		File f = HspiceFiles.write(tmp.newFile("a." + mode + ".ac0"), mode, new int[] {2, 1},
				new String[] {"HERTZ", "v(1)"}, "cload", pages);
		return new HSimData(f.getPath());
	}

	@Test public void convertsSweptComplexData() throws Exception {
		for (String mode : new String[] {"big", "ascii"}) {
			HSimData d = sweptAc(mode);
			assertTrue(d.isReady() && d.hasComplexVars());
			assertEquals("cload", d.getSweepName());
			assertEquals(2, d.getSweepSampleCount());
			assertArrayEquals(new float[] {10f, 20f}, d.getSweepValues(), 1e-6f);
			assertArrayEquals(new float[] {1e6f, 2e6f}, d.getPageValues(1), 1f);
			assertArrayEquals(new float[] {3f, 0f}, d.getConvertedData("v(1)", 0, "Real"), 1e-6f);
			assertArrayEquals(new float[] {4f, -1f}, d.getConvertedData("v(1)", 0, "Imag"), 1e-6f);
			// |3+4j| = 5 and |−j| = 1, so the dB values are 20·log10(5) ≈ 13.98 and 0.
			assertArrayEquals(new float[] {5f, 1f}, d.getConvertedData("v(1)", 0, "Magnitude"), 1e-5f);
			assertArrayEquals(new float[] {(float) (20 * Math.log10(5)), 0f}, d.getConvertedData("v(1)", 0, "dB"), 1e-4f);
			// Page 1: −3 lies at 180 degrees and 1+1j at 45 degrees.
			assertArrayEquals(new float[] {180f, 45f}, d.getConvertedData("v(1)", 1, "Phase"), 1e-3f);
			// true selects the imaginary parts of page 1: 0 and 1.
			assertArrayEquals(new float[] {0f, 1f}, d.getDataSequence("v(1)", 1, true), 1e-6f);
			// Page 2 does not exist, so the result is null.
			assertNull(d.getConvertedData("v(1)", 2, "Real"));
		}
	}

	@Test public void exportsOneFileOrOneFilePerSweepSample() throws Exception {
		File out = new File(tmp.getRoot(), "out.dat");
		// One unswept page goes to a single file whose first line names the signal.
		tran("little").exportData(out.getPath(), "v(1)");
		BufferedReader r = new BufferedReader(new FileReader(out));
		assertEquals("*** v(1)", r.readLine());
		// The next line is the t = 0 row, where v(1) = 1.
		assertEquals(1.0, Double.parseDouble(r.readLine().trim().split("\\s+")[1]), 1e-6);
		r.close();
		// A swept file is split by sweep sample into name_index files; ac_1 is sweep value 20, and
		// its third line holds the 2 MHz value 1+1j.
		sweptAc("little").exportData(new File(tmp.getRoot(), "ac.txt").getPath(), "v(1)");
		java.util.List<String> page1 = Files.readAllLines(new File(tmp.getRoot(), "ac_1.txt").toPath());
		assertEquals("*** v(1), cload=20.0", page1.get(0));
		String[] row = page1.get(2).trim().split("\\s+");
		assertEquals(1.0, Double.parseDouble(row[1]), 1e-6);
		assertEquals(1.0, Double.parseDouble(row[2]), 1e-6);
	}

	@Test public void fileThatCannotBeReadIsNotReady() throws Exception {
		File f = tmp.newFile("bad.tr0");
		Files.write(f.toPath(), "not an hspice file".getBytes());
		assertFalse(new HSimData(f.getPath()).isReady());
		HSimData missing = new HSimData(new File(tmp.getRoot(), "missing.tr0").getPath());
		assertFalse(missing.isReady());
		File out = new File(tmp.getRoot(), "out.dat");
		missing.exportData(out.getPath(), "v(1)");   // nothing to export: no file, no crash
		assertFalse(out.exists());
	}

	@Test public void mainParsesMonteFileInWorkingFolder() throws Exception {
		// The name holds backslashes rather than folder separators, so the file lands directly in
		// the working folder, where main, run without arguments, reads it.
		HspiceFiles.write(tmp.newFile("S:\\HSPICE\\matlab_stuffs\\tr0_files\\Monte_p2.tr0"), "little",
				new int[] {1, 1, 1}, new String[] {"TIME", "v(1)", "v(2)"}, null, new float[][] {TRAN});
		String out = RunMain.run(tmp.getRoot(), HSimData.class);
		assertTrue(out, out.contains("Total number of signals, Ns = 3"));
		assertTrue(out, out.contains("2: v(2): 1"));
	}
}

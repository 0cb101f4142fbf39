/*
 * Drives the cascaded transmission-line calculator. Tests set the segment count, assign line
 * parameters to each segment in one of two forms, enter a frequency sweep, calculate, and read the
 * node voltages back through the export menu. The results are checked against closed forms. A
 * matched lossless line only shifts the phase, and two lossless segments must match the
 * chain-matrix voltages from chain. Reset, the confirmation when the segment count changes, the
 * termination and mode boxes, bad input and exit are also checked. A new window opens before each
 * test and is disposed after it.
 */
package com.zaldavio.hifreq;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import com.zaldavio.dsp.Complex;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CascadeTLTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	CascadeTL frame;
	/**
	 * With an effective permittivity of 4, the line's phase velocity is C / 2.
	 */
	static final double C = com.zaldavio.util.PhysicsConstants.speedOfLight;

	@Before public void open() { frame = new CascadeTL(); frame.setVisible(true); }

	@After public void close() { frame.dispose(); }

	void text(String field, String value) throws Exception { ((JTextField) get(frame, field)).setText(value); }

	void segments(int n) throws Exception {
		text("segmentCountField", "" + n);
		click(frame, "setSegmentCountButton");
	}

	// W parameters: a lossless line of impedance zc, K = 4, so many mm long
	void assignW(int segment, double zc, double mm) throws Exception {
		((JList) get(frame, "segmentList")).setSelectedIndex(segment - 1);
		// This form takes Zc and permittivity plus loss terms; setting a0, a1 and tanD to zero
		// makes the line lossless.
		click(frame, "adsRadio");
		text("lengthField", "" + mm);
		text("zcField", "" + zc); text("epsEffField", "4"); text("a0Field", "0"); text("a1Field", "0"); text("tanDField", "0");
		click(frame, "assignButton");
	}

	void frequencies() throws Exception {
		// 1e8 to 1e9 Hz in steps of 1e8 gives ten frequencies.
		text("fminField", "1e8"); text("fmaxField", "1e9"); text("fstepField", "1e8");
	}

	/** The exported table: one row of {f, V0, V1, ...} per frequency. */
	Complex[][] export() throws Exception {
		// nanoTime keeps repeated exports within one test from reusing a file.
		final File out = new File(tmp.getRoot(), "v" + System.nanoTime() + ".txt");
		// The next dialog holds a file chooser; the action selects out and approves it.
		onNextDialog(new Action() {
			public void run(JDialog d) {
				JFileChooser fc = (JFileChooser) findAll(d, JFileChooser.class);
				fc.setSelectedFile(out);
				fc.approveSelection();
			}
		});
		click(frame, "exportMenuItem");
		List<String> lines = Files.readAllLines(out.toPath());
		// Drops everything up to and including the header line; get throws NoSuchElementException
		// if no header is found.
		lines = lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith("freq(Hz)")).findFirst().get()) + 1, lines.size());
		Complex[][] rows = new Complex[lines.size()][];
		for (int i = 0; i < rows.length; i++) {
			String[] v = lines.get(i).split(",\\s*");
			// A row of 2m + 1 values, the frequency then m real-imaginary pairs, gives m + 1
			// entries. For example, 5 values give f, V0 and V1.
			rows[i] = new Complex[(v.length + 1) / 2];
			rows[i][0] = new Complex(Double.parseDouble(v[0]));
			for (int k = 1; k < rows[i].length; k++)
				rows[i][k] = new Complex(Double.parseDouble(v[2 * k - 1]), Double.parseDouble(v[2 * k]));
		}
		return rows;
	}

	@Test public void matchedSingleLineKeepsTheVoltageAndTerminationsAndModeApply() throws Exception {
		segments(1);
		assertEquals("Segment-1", ((JList) get(frame, "segmentList")).getModel().getElementAt(0));
		// Calculate stays disabled until a segment has parameters.
		assertFalse(((javax.swing.JButton) get(frame, "calculateButton")).isEnabled());
		assignW(1, 50, 100);
		frequencies();
		click(frame, "calculateButton");
		Complex[][] v = export();
		assertEquals(10, v.length);   // 0.1 to 1 GHz in steps of 0.1 GHz
		for (Complex[] row : v) {
			assertEquals(1, row[1].abs(), 1e-6);
			assertEquals(1, row[2].abs(), 1e-6);
			// The phase is w * l / v, with l = 0.1 m and v = C / 2. At 1e8 Hz this is about 0.42
			// rad.
			double phase = 2 * Math.PI * row[0].real() * 0.1 * 2 / C;   // 100 mm at c/2
			assertEquals(0, row[2].minus(row[1].times(new Complex(0, -phase).exp())).abs(), 1e-6);
		}
		((JComboBox) get(frame, "loadTerminationBox")).setSelectedItem("ZL=SHORT");
		click(frame, "calculateButton");
		// Row 3 is 0.4 GHz; with a shorted load, the load-end voltage is 0.
		assertEquals(0, export()[3][2].abs(), 1e-6);
		((JComboBox) get(frame, "loadTerminationBox")).setSelectedItem("ZL=50");
		((JComboBox) get(frame, "modeSelector")).setSelectedIndex(1);   // I-Driven: 2 A into 50 || 50 ohm
		// 2 A into 50 || 50 = 25 ohm gives 50 V.
		assertEquals(50, export()[0][1].abs(), 1e-4);
		text("fminField", "one");   // not a number: no data, and nothing to export
		click(frame, "calculateButton");
		javax.swing.JLabel status = (javax.swing.JLabel) get(frame, "statusLabel");
		// The status text itself is the failure message.
		assertTrue(status.getText(), status.getText().startsWith("No Data: java.lang.NumberFormatException"));
		click(frame, "exportMenuItem");
		assertEquals("No Data to export", status.getText());
	}

	@Test public void twoSegmentsAgreeWithTheChainMatrices() throws Exception {
		segments(2);
		assignW(1, 50, 100);
		((JList) get(frame, "segmentList")).setSelectedIndex(1);
		click(frame, "wRadio");   // R0, Rs, L0, G0, Gd, C0: 75 ohm at 2e8 m/s
		text("lengthField", "5"); ((JComboBox) get(frame, "unitBox")).setSelectedItem("cm");
		// C0 = 1 / (L0 v^2) with v = 2e8 m/s, so Zc = L0 * v = 3.75e-7 * 2e8 = 75 ohm.
		text("r0Field", "0"); text("rsField", "0"); text("lField", "3.75e-7"); text("g0Field", "0"); text("gdField", "0"); text("c0Field", "" + (1 / 3.75e-7 / 4e16));
		click(frame, "assignButton");
		frequencies();
		click(frame, "calculateButton");
		Complex[][] v = export();
		for (Complex[] row : v) {
			double w = 2 * Math.PI * row[0].real();
			// Segment 1 is 0.1 m at C / 2 and segment 2 is 0.05 m at 2e8 m/s, between 50 ohm ends
			// with a 2 V source.
			Complex[] volt = chain(new double[] {50, 75}, new double[] {w * 0.1 * 2 / C, w * 0.05 / 2e8}, 50, 50, 2);
			for (int k = 0; k < 3; k++) assertEquals(0, volt[k].minus(row[k + 1]).abs(), 1e-5);
		}
		((JList) get(frame, "segmentList")).setSelectedIndex(0);   // its assigned values come back
		// The stored length is a double, so 100 reads back as "100.0".
		assertEquals("100.0", ((JTextField) get(frame, "lengthField")).getText());
		assertTrue(((JRadioButton) get(frame, "adsRadio")).isSelected());
	}

	// node voltages of lossless lines (impedance z, electrical length theta) between zs with vs and zl
	static Complex[] chain(double[] z, double[] theta, double zs, double zl, double vs) {
		// Starts at the load with V = 1 and I = 1 / zl. It walks back through each line's ABCD
		// matrix [cos, j z sin; j sin / z, cos] to the input, then rescales all voltages so that
		// vs = V0 + I0 zs.
		int n = z.length;
		Complex[] v = new Complex[n + 1];
		Complex[] i = new Complex[n + 1];
		v[n] = new Complex(1);
		i[n] = new Complex(1 / zl);
		for (int k = n; k >= 1; k--) {
			Complex cos = new Complex(Math.cos(theta[k - 1])), jsin = new Complex(0, Math.sin(theta[k - 1]));
			v[k - 1] = cos.times(v[k]).plus(jsin.scale(z[k - 1]).times(i[k]));
			i[k - 1] = jsin.scale(1 / z[k - 1]).times(v[k]).plus(cos.times(i[k]));
		}
		// For one matched line (z = zs = zl = 50), V0 = e^{j theta} and V0 + 50 I0 = 2 e^{j
		// theta}. With vs = 2 this gives V0 = 1 and V1 = e^{-j theta}, as the first test expects.
		Complex scale = new Complex(vs).div(v[0].plus(i[0].scale(zs)));
		for (int k = 0; k <= n; k++) v[k] = v[k].times(scale);
		return v;
	}

	@Test public void resetRestoresTheDefaultsAndSetNAsksFirst() throws Exception {
		text("zcField", "99"); text("lField", "1"); text("lengthField", "7");
		click(frame, "resetButton");
		assertEquals("45.0", ((JTextField) get(frame, "zcField")).getText());
		assertEquals("2.0E-7", ((JTextField) get(frame, "lField")).getText());
		assertEquals("1.0", ((JTextField) get(frame, "lengthField")).getText().trim());
		segments(3);
		// Refusing the change from 3 to 1 keeps three segments; agreeing applies it.
		answer("No");
		segments(1);
		assertEquals(3, ((JList) get(frame, "segmentList")).getModel().getSize());
		answer("Yes");
		segments(1);
		assertEquals(1, ((JList) get(frame, "segmentList")).getModel().getSize());
	}

	@Test public void exitAsksAndEnds() throws Exception {
		answer("No");
		click(frame, "exitMenuItem");
		assertTrue(frame.isDisplayable());
		answer("Yes");
		// Agreeing ends with exit status 1, which exitStatus captures.
		assertEquals(1, exitStatus(() -> click(frame, "exitMenuItem")));
		assertFalse(frame.isDisplayable());
	}
}

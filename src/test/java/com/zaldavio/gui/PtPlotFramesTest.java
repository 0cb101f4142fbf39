/*
 * Runs one set of GUI tests against two plot-window classes. JUnit runs the tests once per class,
 * and each run gets a sixteen-entry array of the field names that class uses for the same
 * controls, so every test reaches its controls by index into that array. Each test starts the
 * class's main, finds the window it opened, and drives it through menu items, dialogs, combo boxes
 * and check boxes. It then checks plotted points, written files and widget state. Input files are
 * straight lines through the origin written to a temporary folder, and the window is disposed
 * after each test.
 */
package com.zaldavio.gui;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import ptolemy.plot.PlotPoint;

/** PtPlotFrame and its older copy PtPlotFrame1 do the same jobs under other field names. */
@RunWith(Parameterized.class)
public class PtPlotFramesTest {
	/**
	 * The run name is the class object, so a failure shows which of the two windows it came from.
	 */
	@Parameterized.Parameters(name = "{0}")
	public static Collection<Object[]> frames() {
		// Both rows must keep one order: 0 import, 1 EPS, 2 PNG, 3 text export, 4 close, 5 define
		// UI, 6 offset, 7 y reference, 8 generate eye, 9 file chooser, 10 line style, 11 log X, 12
		// curve selector, 13 tabs, 14 log Y, 15 colour button.
		return Arrays.asList(new Object[][] {
			{PtPlotFrame.class, new String[] {"importItem", "saveEpsItem", "savePngItem", "exportTextItem", "closeItem",
				"defineUiItem", "offsetItem", "yRefItem", "generateEyeItem", "fileChooser", "styleCombo", "logXCheck",
				"curveSelector", "tabbedPane", "logYCheck", "chooseColorButton"}},
			{PtPlotFrame1.class, new String[] {"importI", "epsI", "pngI", "textI", "closeI", "defineUI", "offsetI", "yRef",
				"generateEye", "fc", "lineStyleBox", "logX", "curveBox", "tabs", "logY", "colorButton"}}});
	}

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so file names can repeat
	 * across tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Class<?> type;
	/**
	 * The field names for the class under test, indexed as in frames().
	 */
	final String[] n;
	/**
	 * Assigned by start and disposed in close, so a test that opens a second window must dispose
	 * the first itself.
	 */
	JFrame frame;

	/**
	 * Parameterized calls this once per row of frames(), passing the class and its name array.
	 */
	public PtPlotFramesTest(Class<?> type, String[] names) {
		this.type = type;
		this.n = names;
	}

	@After public void close() { if (frame != null) frame.dispose(); }

	File data(String name, double slope) throws Exception {
		File f = tmp.newFile(name);
		StringBuilder sb = new StringBuilder("# x y\n");
		// Writes 21 points, x = 0, 0.25, ..., 5 with y = slope * x; for slope 2 the last point is
		// (5.0, 10.0).
		for (int i = 0; i <= 20; i++) sb.append(0.25 * i).append(' ').append(slope * 0.25 * i).append('\n');
		Files.write(f.toPath(), sb.toString().getBytes());
		return f;
	}

	/** Starts main and returns the window it opened. */
	JFrame start(String... args) throws Exception {
		// Frame.getFrames also lists windows from earlier calls, including disposed ones, so the
		// frames present before main are excluded from the search.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		// The (Object) cast passes args as main's single String[] argument instead of spreading it
		// as varargs.
		type.getMethod("main", String[].class).invoke(null, (Object) args);
		for (Frame f : Frame.getFrames())
			if (!before.contains(f) && type.isInstance(f)) return frame = (JFrame) f;
		throw new AssertionError("no window");
	}

	/**
	 * Reads the named plot field of the window, then its _points vector of per-dataset vectors,
	 * and returns the one at the given dataset index.
	 */
	Vector points(String plot, int dataset) throws Exception {
		return (Vector) ((Vector) get(get(frame, plot), "_points")).get(dataset);
	}

	@Test public void mainPlotsTheFilesGivenOrItsDemo() throws Exception {
		start(data("a.txt", 1).getPath(), data("b.txt", 2).getPath());
		// b.txt, with slope 2, is dataset 1; its 21st point is x = 5, so y = 10.
		assertEquals(21, points("waveformPlot", 1).size());
		assertEquals(10.0, ((PlotPoint) points("waveformPlot", 1).get(20)).y, 1e-12);
		assertEquals("b", ((DataExportPlot) get(frame, "waveformPlot")).getLegend(1));
		javax.swing.JComboBox curves = (javax.swing.JComboBox) get(frame, n[12]);
		assertEquals(2, curves.getItemCount());
		assertNotNull(findAll(curves, javax.swing.JButton.class));   // its arrow button stays
		frame.dispose();
		// With no arguments, main shows its demo instead, which holds three datasets.
		start();
		assertEquals(3, ((Vector) get(get(frame, "waveformPlot"), "_points")).size());
		assertEquals("Third Data", ((DataExportPlot) get(frame, "waveformPlot")).getLegend(2));
	}

	@Test public void importsAndExportsTextEpsAndPng() throws Exception {
		start(data("a.txt", 1).getPath());
		set(frame, n[9], chooser(data("c.txt", -1)));
		// The imported c.txt has slope -1 and becomes dataset 1, so its point at x = 5 has y = -5.
		click(frame, n[0]);
		assertEquals(-5.0, ((PlotPoint) points("waveformPlot", 1).get(20)).y, 1e-12);
		// The base name has no extension; the text, EPS and PNG exports below each add their own.
		File out = new File(tmp.getRoot(), "out");
		set(frame, n[9], chooser(out));
		click(frame, n[3]);
		List<String> text = Files.readAllLines(new File(tmp.getRoot(), "out.dat").toPath());
		assertTrue(text.contains("[BEGIN c X Y Ylow Yhigh]"));
		// The last line inside the block is the final point, x = 5 and y = -5.
		assertEquals("5.0 -5.0", text.get(text.indexOf("[END c]") - 1));
		click(frame, n[1]);
		String eps = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.eps").toPath()));
		assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0") && eps.contains("lineto"));
		click(frame, n[2]);
		byte[] png = Files.readAllBytes(new File(tmp.getRoot(), "out.png").toPath());
		// The second byte of the PNG signature is 'P'.
		assertEquals('P', png[1]);
		click(frame, n[4]);
		assertFalse(frame.isDisplayable());
	}

	@Test public void eyeModeFoldsEachCurveIntoOneUnitInterval() throws Exception {
		start(data("a.txt", 1).getPath());
		// Each answer is set before the click whose prompt should receive it: period 1.0, offset
		// 0.5, y reference 0.25.
		answer("1.0");
		click(frame, n[5]);
		answer("0.5");
		click(frame, n[6]);
		answer("0.25");
		click(frame, n[7]);
		click(frame, n[8]);
		Vector eye = points("eyePlot", 0);
		for (int i = 0; i < eye.size(); i++) {
			PlotPoint p = (PlotPoint) eye.get(i);
			double x = 0.25 * i;
			// The offset x is taken modulo 1, and then +1 and % 1 lift Java's negative remainders
			// into [0, 1). For example, i = 1 gives x = 0.25 and -0.25 % 1 = -0.25, which becomes
			// 0.75; i = 6 gives x = 1.5, which becomes 0.
			assertEquals(((x - 0.5) % 1 + 1) % 1, p.x, 1e-12);
			assertEquals(x - 0.25, p.y, 1e-12);
			assertEquals(i > 0 && i % 4 != 2, p.connected);   // a new period starts at x = 0.5, 1.5, ...
		}
		JTabbedPane tabs = (JTabbedPane) get(frame, n[13]);
		// Generating the eye switches to the second tab.
		assertEquals(1, tabs.getSelectedIndex());
		File more = tmp.newFile("more.txt");   // an imported curve, from a sign and a point on, is folded too
		Files.write(more.toPath(), "-0.75 1\n.25 2\n".getBytes());
		set(frame, n[9], chooser(more));
		click(frame, n[0]);
		click(frame, n[8]);
		assertEquals(2, points("eyePlot", 1).size());
		// -0.75 - 0.5 = -1.25; % 1 gives -0.25, and +1 then % 1 gives 0.75.
		assertEquals(0.75, ((PlotPoint) points("eyePlot", 1).get(0)).x, 1e-12);
	}

	@Test public void setPanelAndTheRangeButtons() throws Exception {
		start(data("a.txt", 1).getPath(), data("b.txt", 2).getPath());
		// The set button applies the choices below to the selected curve, index 1.
		DataExportPlot plot = (DataExportPlot) get(frame, "waveformPlot");
		((javax.swing.JComboBox) get(frame, n[12])).setSelectedIndex(1);
		set(frame, "curveColor", Color.GREEN);
		((javax.swing.JComboBox) get(frame, n[10])).setSelectedItem("dash");
		((javax.swing.JCheckBox) get(frame, n[11])).setSelected(true);
		((javax.swing.JCheckBox) get(frame, n[14])).setSelected(true);
		// The dialog opened by the colour button is cancelled, so curveColor keeps the green set
		// directly above.
		onNextDialog(new Action() {
			public void run(JDialog d) { ((javax.swing.JButton) findAll(d, "Cancel")).doClick(0); }
		});
		click(frame, n[15]);   // cancelled: the colour stays
		click(frame, "setButton");
		// Index 1 is the curve chosen in the selector before the set.
		assertEquals(Color.GREEN, plot.getColors()[1]);
		// Choosing "dash" in the style box gives the stroke a dash array.
		assertNotNull(plot.stroke.getDashArray());
		assertEquals(true, get(plot, "xLog"));
		onNextDialog(new Action() {
			public void run(JDialog d) throws Exception {
				// findField counts text fields depth-first in component order, and the fifth one
				// is X Max.
				findField(d, 4).setText("0.1");   // X Max
				((javax.swing.JButton) findAll(d, "OK")).doClick(0);
			}
		});
		click(frame, "configureButton");
		// Element 1 of range holds the X maximum entered in the dialog.
		assertEquals(0.1, ((double[]) get(plot, "range"))[1], 0);
		click(frame, "originalButton");
		// The original button clears the range to null.
		assertNull(get(plot, "range"));
		click(frame, "zoomFitButton");
		// Order is x min, x max, y min, y max in log10. Both logs are on, and the smallest
		// positive x and y are 0.25; x max is 5 and y max is 10 (b.txt), so log10 gives 1.
		assertArrayEquals(new double[] {Math.log10(0.25), Math.log10(5), Math.log10(0.25), 1}, (double[]) get(plot, "range"), 1e-12);
	}

	/**
	 * Returns the text field at the given position in depth-first order, and throws
	 * IndexOutOfBoundsException if there are fewer fields.
	 */
	static JTextField findField(java.awt.Container c, int index) {
		List<JTextField> fields = new java.util.ArrayList<JTextField>();
		collect(c, fields);
		return fields.get(index);
	}

	static void collect(java.awt.Container c, List<JTextField> fields) {
		for (java.awt.Component child : c.getComponents()) {
			// A JTextField is added without looking inside it, and only other containers are
			// searched further.
			if (child instanceof JTextField) fields.add((JTextField) child);
			else if (child instanceof java.awt.Container) collect((java.awt.Container) child, fields);
		}
	}
}

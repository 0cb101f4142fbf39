/*
 * Tests the S-parameter viewer window. Each test opens a new packed, visible frame and gives it
 * Touchstone or CITI files written to a temporary folder. It then checks the chart dataset, the
 * monitor labels, the polar renderer, the exported files and the menu actions. A file is read by
 * setting the frame's chooser and the answer to its pair prompt first, and then clicking the read
 * item. The pair string is read two numbers at a time, so "1,1,2,1" asks for S11 and S21. The last
 * tests check the polar plot's pixel mapping and the Smith chart demo on their own.
 */
package com.zaldavio.gui;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.Networks;
import com.zaldavio.hifreq.TouchstoneNetwork;
import java.awt.Color;
import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JOptionPane;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SParamFrameTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	SParamFrame frame;
	/**
	 * Three frequencies, in whatever unit each write call names.
	 */
	static final double[] F = {1, 2, 3};

	/**
	 * pack before showing lays the components out, so the chart has a size before anything is
	 * read.
	 */
	@Before public void open() { frame = new SParamFrame(); frame.pack(); frame.setVisible(true); }

	@After public void close() { frame.dispose(); }

	// S11 = 0.2 at every frequency (a 75 ohm load), S21 = 0.5 j
	File twoPort(String name) throws Exception {
		// Four rows, one per two-port parameter, with three frequencies each. Rows 1 and 2 get the
		// same value, so their order does not matter.
		Complex[][] s = new Complex[4][3];
		for (int f = 0; f < 3; f++) {
			s[0][f] = s[3][f] = new Complex(0.2);
			s[1][f] = s[2][f] = new Complex(0, 0.5);
		}
		// Written in magnitude-angle form, in GHz.
		return Networks.write(tmp.newFile(name), "GHz", "S", "MA", F, s);
	}

	void read(File file, String pairs) throws Exception {
		set(frame, "lastDirectory", ".");
		set(frame, "fileChooser", chooser(file));
		answer(pairs);
		click(frame, "readItem");
	}

	String monitor(String label) throws Exception { return ((JLabel) get(frame, label)).getText(); }

	XYSeriesCollection dataset() throws Exception { return (XYSeriesCollection) get(frame, "dataset"); }

	@Test public void readsTouchstoneAndCitiFilesAndShowsTheMonitors() throws Exception {
		read(twoPort("a.s2p"), "1,1,2,1");
		assertEquals(2, dataset().getSeriesCount());
		assertEquals("S21", dataset().getSeriesKey(1));
		// The monitors show series 0, S11, at slider position 0, where the reflection coefficient
		// is 0.2.
		assertEquals("0.2000000", monitor("reflectionCoeffLabel"));
		// The return loss is -20 log10 0.2 = 13.9794 dB.
		assertEquals("13.9794001 dB", monitor("returnLossLabel"));
		// (1 + 0.2) / (1 - 0.2) = 1.5, shown with a dB suffix.
		assertEquals("1.5000000 dB", monitor("swRatioLabel"));
		// 50 * 1.2 / 0.8 = 75 ohm, and the admittance below is 1 / 75.
		assertEquals("75.0000000", monitor("reImpedanceLabel"));
		assertEquals("0.0133333", monitor("reAdmittanceLabel"));
		assertEquals("1.0000000", monitor("frequencyLabel"));   // in the file's unit, GHz
		TouchstoneNetwork n = new TouchstoneNetwork(tmp.getRoot() + "/a.s2p");
		n.writeFile("CITI", new File(tmp.getRoot(), "a.cti").getPath(), "RI");
		// With only "2,1" requested, S21 is the single series, index 0, and its magnitude |0.5j|
		// becomes the reflection reading.
		read(new File(tmp.getRoot(), "a.cti"), "2,1");
		assertEquals("S21", dataset().getSeriesKey(0));
		assertEquals("0.5000000", monitor("reflectionCoeffLabel"));
		// A one-port in MHz and real-imaginary form, with values 0.2j, 0.2j and -0.2.
		Networks.write(tmp.newFile("one.s1p"), "MHz", "S", "RI", F, new Complex[][] {{new Complex(0, 0.2), new Complex(0, 0.2), new Complex(-0.2)}});
		read(new File(tmp.getRoot(), "one.s1p"), "1,1");
		assertEquals("0.2000000", monitor("reflectionCoeffLabel"));
		// (1 + 0.2j) / (1 - 0.2j) = (0.96 + 0.4j) / 1.04, so the imaginary part is 50 * 0.4 /
		// 1.04.
		assertEquals("19.2307692", monitor("imImpedanceLabel"));   // 50 (1 + 0.2j) / (1 - 0.2j)
	}

	@Test public void sliderSeriesAndGridBoxesRedrawTheChart() throws Exception {
		((JSlider) get(frame, "frequencySlider")).setValue(1);   // nothing read yet: nothing to show
		read(twoPort("a.s2p"), "1,1,2,1");
		JFreeChart chart = ((ChartPanel) get(frame, "chartPanel")).getChart();
		// A one-element array lets the anonymous listener count events.
		final int[] redraws = {0};
		chart.addChangeListener(new ChartChangeListener() {
			public void chartChanged(ChartChangeEvent e) { redraws[0]++; }
		});
		((JSlider) get(frame, "frequencySlider")).setValue(2);
		// Slider position 2 is the third frequency, 3.
		assertEquals("3.0000000", monitor("frequencyLabel"));
		((JComboBox) get(frame, "seriesCombo")).setSelectedIndex(1);
		// Series 1 is S21, with magnitude 0.5.
		assertEquals("0.5000000", monitor("reflectionCoeffLabel"));
		PolarRenderer r = (PolarRenderer) get(frame, "polarRenderer");
		// The highlight follows both the series choice (1) and the slider position (2).
		assertEquals(1, r.highlightSeries);
		assertEquals(2, r.highlightItem);
		click(frame, "admittanceGridBox");
		// The grid flags are static on PolarPlot, so they stay set for later tests in the same
		// JVM.
		assertTrue(PolarPlot.isShowNegativeGrid());
		click(frame, "impedanceGridBox");
		assertFalse(PolarPlot.isShowPositiveGrid());
		click(frame, "impedanceGridBox");
		// Five actions since the listener was added (slider, series choice and three box clicks)
		// give five change events.
		assertEquals(5, redraws[0]);
		r.setSeriesPaint(0, Color.GREEN);   // a renderer change redraws too
		assertEquals(6, redraws[0]);
	}

	@Test public void savesExportsAndSetsCurves() throws Exception {
		read(twoPort("a.s2p"), "1,1,2,1");
		// Each export uses the base name "plot" and gets its own extension from its item.
		String[] items = {"svgItem", "pngItem", "jpgItem"};
		for (String item : items) {
			set(frame, "fileChooser", chooser(new File(tmp.getRoot(), "plot")));
			click(frame, item);
		}
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "plot.svg").toPath())).contains("<svg"));
		assertEquals('P', Files.readAllBytes(new File(tmp.getRoot(), "plot.png").toPath())[1]);
		// A JPEG starts with FF D8, so the second byte is 0xD8.
		assertEquals((byte) 0xD8, Files.readAllBytes(new File(tmp.getRoot(), "plot.jpg").toPath())[1]);
		File out = new File(tmp.getRoot(), "fxy.txt");
		set(frame, "fileChooser", chooser(out));
		click(frame, "exportItem");
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("[BEGIN S21]", lines.get(5));
		assertEquals("2.0000000 0.0000000 0.5000000", lines.get(7).trim().replaceAll("\\s+", " "));
		// The dialog edits curve 1 and confirms it, so the renderer checks below look at index 1.
		onNextDialog(new Action() {
			public void run(JDialog d) throws Exception {
				CurveAttrDialog c = (CurveAttrDialog) d;
				c.curveIndexCombo.setSelectedIndex(1);
				c.color = Color.MAGENTA;
				c.widthField.setText("3.0");
				c.styleCombo.setSelectedItem("dash");
				((javax.swing.JButton) get(d, "okButton")).doClick(0);
			}
		});
		click(frame, "curvesItem");
		PolarRenderer r = (PolarRenderer) get(frame, "polarRenderer");
		assertEquals(Color.MAGENTA, r.getSeriesPaint(1));
		assertEquals(3, r.lineWidths[1]);
		assertNotNull(((java.awt.BasicStroke) r.getSeriesStroke(1)).getDashArray());
		// The answer for the new item's confirmation is set before the click, so the dataset is
		// cleared.
		answer(JOptionPane.YES_OPTION);
		click(frame, "newItem");
		assertEquals(0, dataset().getSeriesCount());
		click(frame, "closeItem");
		assertFalse(frame.isDisplayable());
	}

	@Test public void readsIndicesWithSpacesAndDrawsElevenCurves() throws Exception {
		Complex[][] s = new Complex[16][3];
		// Arrays.fill puts one Complex object in every slot of a row, so each row shares a single
		// instance.
		for (int p = 0; p < 16; p++) java.util.Arrays.fill(s[p], new Complex(0.01 * p));
		// Spaces after the commas are accepted, and eleven pairs give eleven series.
		read(Networks.write(tmp.newFile("b.s4p"), "GHz", "S", "MA", F, s), "1, 1, 1, 2, 1, 3, 1, 4, 2, 1, 2, 2, 2, 3, 2, 4, 3, 1, 3, 2, 3, 3");
		assertEquals(11, dataset().getSeriesCount());
		final JFreeChart chart = ((ChartPanel) get(frame, "chartPanel")).getChart();
		// Drawing runs on the event thread; an exception there reaches the test through
		// invokeAndWait and fails it.
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { chart.createBufferedImage(600, 450); }   // draws without error
		});
	}

	/**
	 * On a 600 by 300 area, the plot's pixel mapping must agree within one pixel with
	 * polarToPoint, in x and in y.
	 */
	@Test public void pointsAndGridShareOneScaleOnAWideArea() {
		Rectangle2D wide = new Rectangle2D.Double(0, 0, 600, 300);
		PolarPlot plot = new PolarPlot();
		assertEquals(PolarPlot.polarToPoint(1, 0, wide).x, plot.toPixelCoordinate(true, 1, wide), 1);
		assertEquals(PolarPlot.polarToPoint(0, -1, wide).y, plot.toPixelCoordinate(false, -1, wide), 1);
	}

	@Test public void smithChartDemoShowsItsThreeSeries() throws Exception {
		// Runs the demo's main, then looks for a showing demo window.
		RunMain.inProcess(SmithChartDemo1.class);
		for (Frame f : Frame.getFrames())
			if (f instanceof SmithChartDemo1 && f.isShowing()) {
				JFreeChart chart = ((ChartPanel) ((SmithChartDemo1) f).getContentPane()).getChart();
				PolarPlot plot = (PolarPlot) chart.getPlot();
				assertEquals(3, plot.getDataset().getSeriesCount());
				assertEquals(0.8, plot.getDataset().getYValue(0, 1), 1e-12);   // 0.8 at 90 degrees
				final JFreeChart drawn = chart;
				javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
					public void run() { drawn.createBufferedImage(600, 450); }   // draws without error
				});
				f.dispose();
				return;
			}
		// Reached only if no showing demo window was found.
		fail("no demo window");
	}
}

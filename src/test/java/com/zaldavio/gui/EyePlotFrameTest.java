/*
 * Exercises EyePlotFrame through its menu items, with a new frame showing a 40-point sine before
 * each test, disposed after it. Fields are reached by name through Gui's get, set and click. File
 * choices come from chooser, and input or confirmation dialogs are answered before the click with
 * answer or onNextDialog. chart and plot read back the current JFreeChart, so each assertion sees
 * the state left by the last click.
 */
package com.zaldavio.gui;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import com.zaldavio.Gui;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jfree.ui.RectangleEdge;

public class EyePlotFrameTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	EyePlotFrame frame;

	@Before public void open() {
		XYSeries s = new XYSeries("sine");
		// x runs 0.1 to 4.0 and y is sin x.
		for (int i = 1; i <= 40; i++) s.add(0.1 * i, Math.sin(0.1 * i));
		frame = new EyePlotFrame(new XYSeries[] {s});
		frame.setVisible(true);
	}

	@After public void close() { frame.dispose(); }

	JFreeChart chart() throws Exception { return ((ChartPanel) get(frame, "chartPanel")).getChart(); }
	XYPlot plot() throws Exception { return chart().getXYPlot(); }

	File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test public void importsWithTheChosenDelimiterAndExportsXYData() throws Exception {
		String[] message = new String[1];
		dismiss(message);
		set(frame, "fileChooser", chooser(write("none.txt", "# no data\n")));
		click(frame, "importItem");   // told, and nothing added
		// A file with only a comment line adds no series and reports "no data lines".
		assertTrue(message[0], message[0].contains("no data lines"));
		assertEquals(1, plot().getDataset().getSeriesCount());
		click(frame, "commaItem");
		set(frame, "fileChooser", chooser(write("two.csv", "# x,a,b\n0,1,2\n1,3,4\n2,5,6\n")));
		click(frame, "importItem");
		XYDataset d = plot().getDataset();
		// The comma-delimited file adds one series per y column, named after the file with an
		// index, so there are three in all.
		assertEquals(3, d.getSeriesCount());
		assertEquals("two_1", d.getSeriesKey(2));
		// Series 2 is two_1, and its item 2 is the row x = 2, y = 6.
		assertEquals(6.0, d.getYValue(2, 2), 0);
		org.jfree.chart.renderer.xy.XYItemRenderer r = plot().getRenderer();   // each curve its own colour from the table
		assertEquals(java.util.Arrays.asList(Color.RED, Color.BLUE, Color.MAGENTA),
				java.util.Arrays.asList(r.getSeriesPaint(0), r.getSeriesPaint(1), r.getSeriesPaint(2)));
		File out = new File(tmp.getRoot(), "out.txt");
		set(frame, "fileChooser", chooser(out));
		click(frame, "exportItem");   // the series differ in x: one block each
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("[BEGIN two_0]", lines.get(42));
		assertEquals(" 2.0000000, 5.0000000", lines.get(45));
		// Both series share x = 0, 1, 2, so the tab export writes a single x column.
		frame = new EyePlotFrame(new XYSeries[] {(XYSeries) ((org.jfree.data.xy.XYSeriesCollection) d).getSeries(1),
				(XYSeries) ((org.jfree.data.xy.XYSeriesCollection) d).getSeries(2)});
		click(frame, "tabItem");
		set(frame, "fileChooser", chooser(out));
		click(frame, "exportItem");   // one x column
		lines = Files.readAllLines(out.toPath());
		assertEquals("* X\ttwo_0\ttwo_1", lines.get(0));
		assertEquals(" 1.0000000\t 3.0000000\t 4.0000000", lines.get(2));
	}

	@Test public void savesThePlotAsSvgPngAndJpg() throws Exception {
		String[] items = {"saveSvgItem", "savePngItem", "saveJpgItem"};
		// The jpg name has no extension, so the file read back is p.jpg.
		String[] names = {"p.svg", "p.png", "p"};
		for (int i = 0; i < 3; i++) {
			set(frame, "fileChooser", chooser(new File(tmp.getRoot(), names[i])));
			click(frame, items[i]);
		}
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "p.svg").toPath())).contains("<svg"));
		byte[] png = Files.readAllBytes(new File(tmp.getRoot(), "p.png").toPath());
		// Byte 1 of the PNG signature is 'P', and a JPEG starts with the marker FF D8.
		assertEquals('P', png[1]);
		byte[] jpg = Files.readAllBytes(new File(tmp.getRoot(), "p.jpg").toPath());
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}

	@Test public void newClearsScalingLabelsAndCloseDisposes() throws Exception {
		answer("1e9");
		click(frame, "xFactorItem");
		answer("0.5");
		click(frame, "yFactorItem");
		set(frame, "fileChooser", chooser(write("c.txt", "-1 -2\n.5 3\n1 2\n")));
		click(frame, "importItem");
		assertEquals("X (scale:1.0E9)", plot().getDomainAxis().getLabel());
		assertEquals("Y (scale:0.5)", plot().getRangeAxis().getLabel());
		// Imported values are divided by the scale factors: x = -1 becomes -1e-9 and y = 3 becomes
		// 6.
		XYDataset d = plot().getDataset();   // rows from a sign or a point on, in units of the scales
		assertEquals(3, d.getItemCount(1));
		assertEquals(-1e-9, d.getXValue(1, 0), 0);
		assertEquals(6, d.getYValue(1, 1), 0);
		onNextDialog(new Action() {   // the second curve chosen
			public void run(JDialog dialog) throws Exception {
				((CurveAttrDialog) dialog).curveIndexCombo.setSelectedIndex(1);
				((javax.swing.JButton) get(dialog, "okButton")).doClick(0);
			}
		});
		click(frame, "curvesItem");
		// Confirms the question that New asks.
		answer(JOptionPane.YES_OPTION);
		click(frame, "newItem");
		assertNull(chart());
		// The chooser still points at c.txt, so importing again gives exactly one curve.
		click(frame, "importItem");   // one curve again
		assertEquals(1, plot().getDataset().getSeriesCount());
		click(frame, "closeItem");
		assertFalse(frame.isDisplayable());
	}

	@Test public void plotControlsGridLogFormatAndLegend() throws Exception {
		click(frame, "xGridItem");
		assertTrue(plot().isDomainGridlinesVisible());
		click(frame, "logXItem");
		assertTrue(plot().getDomainAxis() instanceof LogarithmicAxis);
		click(frame, "logXItem");
		assertFalse(plot().getDomainAxis() instanceof LogarithmicAxis);
		answer("0.000");
		click(frame, "yNumFormatItem");
		assertEquals("1.500", ((NumberAxis) plot().getRangeAxis()).getNumberFormatOverride().format(1.5));
		// An invalid pattern is rejected, so the earlier 0.000 format still applies.
		answer("#0.0.0");   // not a pattern: the last one stays
		click(frame, "yNumFormatItem");
		assertEquals("1.500", ((NumberAxis) plot().getRangeAxis()).getNumberFormatOverride().format(1.5));
		click(frame, "legendLeftItem");
		assertEquals(RectangleEdge.LEFT, chart().getLegend().getPosition());
		click(frame, "showLegendItem");
		// The legend item toggles legend visibility, so series 0 drops out of the legend.
		assertFalse(plot().getRenderer().isSeriesVisibleInLegend(0));
	}

	@Test public void boundsDialogSetsTheAxisRange() throws Exception {
		onNextDialog(new Action() {
			public void run(JDialog d) throws Exception {
				set(d, "minField", new javax.swing.JTextField("-2"));
				set(d, "maxField", new javax.swing.JTextField("2"));
				set(d, "stepField", new javax.swing.JTextField("0.5"));
				((javax.swing.JButton) get(d, "okButton")).doClick(0);
			}
		});
		click(frame, "yBoundsItem");
		assertEquals(-2, plot().getRangeAxis().getLowerBound(), 0);
		assertEquals(2, plot().getRangeAxis().getUpperBound(), 0);
		assertEquals(0.5, ((NumberAxis) plot().getRangeAxis()).getTickUnit().getSize(), 0);
	}

	@Test public void curvesDialogAppliesColourWidthAndSymbols() throws Exception {
		onNextDialog(new Action() {
			public void run(JDialog d) throws Exception {
				CurveAttrDialog c = (CurveAttrDialog) d;
				c.color = Color.GREEN;
				c.widthField.setText("3.0");
				c.styleCombo.setSelectedItem("dash");
				c.showSymbolCheck.setSelected(true);
				c.sizeField.setText("9.0");
				c.densityField.setText("4");
				((javax.swing.JButton) get(d, "okButton")).doClick(0);
			}
		});
		click(frame, "curvesItem");
		DecimatedRenderer r = (DecimatedRenderer) plot().getRenderer();
		assertEquals(Color.GREEN, r.getSeriesPaint(0));
		assertEquals(3.0f, ((java.awt.BasicStroke) r.getSeriesStroke(0)).getLineWidth(), 0);
		assertNotNull(((java.awt.BasicStroke) r.getSeriesStroke(0)).getDashArray());
		// A density of 4 shows a symbol on every fourth item: 8 has one, 9 does not.
		assertTrue(r.getItemShapeVisible(0, 8));
		assertFalse(r.getItemShapeVisible(0, 9));
		assertEquals(9.0, r.getItemShape(0, 8).getBounds2D().getWidth(), 1e-9);
		// choosing the curve index loads that curve's attributes into the dialog
		frame.curveAttrDialog.widthField.setText("7");
		// Selecting -1 first makes the selection of 0 a real change, so it reloads the stored
		// attributes over the typed 7.
		frame.curveAttrDialog.curveIndexCombo.setSelectedIndex(-1);
		frame.curveAttrDialog.curveIndexCombo.setSelectedIndex(0);
		assertEquals("3.0", frame.curveAttrDialog.widthField.getText());
		assertEquals("9.0", frame.curveAttrDialog.sizeField.getText());
	}

	@Test public void generatesTheEyeAndSwitchesWindows() throws Exception {
		answer("1.0");
		click(frame, "defineUiItem");
		answer("0.5");
		click(frame, "offsetItem");
		answer("0.25");
		click(frame, "yRefItem");
		JFreeChart waveform = chart();
		click(frame, "generateEyeItem");
		XYDataset eye = plot().getDataset();
		for (int i = 0; i < eye.getItemCount(0); i++) {
			// With a UI of 1.0, every folded x falls in [0, 1).
			assertTrue(eye.getXValue(0, i) >= 0 && eye.getXValue(0, i) < 1.0);
			double x = 0.1 * (i + 1);   // folded x = x - 0.5 modulo 1, y shifted by y ref
			// For x = 0.1, ((0.1 - 0.5) % 1 + 1) % 1 = 0.6.
			assertEquals(((x - 0.5) % 1 + 1) % 1, eye.getXValue(0, i), 1e-9);
			if (eye.getY(0, i) != null) assertEquals(Math.sin(x) - 0.25, eye.getYValue(0, i), 1e-9);
		}
		assertNull(eye.getY(0, 0));   // each new period starts a new piece of line
		click(frame, "waveformItem");
		// Switching back shows the very same waveform chart object, not a rebuilt one.
		assertSame(waveform, chart());
		click(frame, "eyeDiagramItem");
		assertNotSame(waveform, chart());
	}
}

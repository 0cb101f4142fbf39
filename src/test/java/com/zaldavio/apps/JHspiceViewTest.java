/*
 * Drives a JHspiceView in this JVM through its own fields, lists and buttons. Each test writes
 * HSPICE result files, opens them through a stub file chooser, selects modules, variables and
 * filters, and checks the list models, series and dialog messages that result. Modal dialogs are
 * answered with answer, dismiss or onNextDialog before the click that opens them, and every frame
 * is disposed after each test.
 */
package com.zaldavio.apps;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.hspice.HspiceFiles;
import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.gui.PtPlotFrame;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import org.jfree.data.xy.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JHspiceViewTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	JHspiceView view;

	/**
	 * Each test gets a new visible view; stop disposes all frames, including the plot windows a
	 * test opened.
	 */
	@Before public void start() { view = new JHspiceView(); view.setVisible(true); }

	@After public void stop() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/**
	 * One transient page with TIME, v(1) and v(2), holding the points (0, 1, 2) and (1e-9, 1.5,
	 * -2.5).
	 */
	File tran(String name) throws Exception {
		return HspiceFiles.write(tmp.newFile(name), "little", new int[] {1, 1, 1},
				new String[] {"TIME", "v(1)", "v(2)"}, null, new float[][] {{0f, 1f, 2f, 1e-9f, 1.5f, -2.5f}});
	}

	/**
	 * Without a sweep, v(1) at 1e6 Hz is 3+4j, as the filter test expects. With a sweep, each page
	 * starts with its sweep value, 10 or 20.
	 */
	File ac(String name, String mode, String sweep) throws Exception {
		float[][] pages = sweep == null ? new float[][] {{1e6f, 3f, 4f, 2e6f, 0f, -1f}}
				: new float[][] {{10f, 1e6f, 3f, 4f}, {20f, 1e6f, 0f, 2f}};
		return HspiceFiles.write(tmp.newFile(name), mode, new int[] {2, 1}, new String[] {"HERTZ", "v(1)"}, sweep, pages);
	}

	/**
	 * The stub chooser approves at once with the given files, so clicking openItem opens them
	 * without showing a dialog.
	 */
	void open(File... files) throws Exception {
		set(view, "lastDirectory", ".");
		set(view, "fileChooser", chooser(files));
		click(view, "openItem");
	}

	List<?> model(String name) throws Exception {
		return Arrays.asList(((DefaultListModel) get(view, name)).toArray());
	}

	JList list(String name) throws Exception { return (JList) get(view, name); }

	/**
	 * The filter is set last, since selecting a real-valued module moves the filter back to index
	 * 0.
	 */
	void addToPlot(String module, String variable, String filter) throws Exception {
		list("dataList").setSelectedValue(module, false);
		list("variableList").setSelectedValue(variable, false);
		if (filter != null) list("filterList").setSelectedValue(filter, false);
		((JButton) findAll(view.getContentPane(), "Add to plot")).doClick(0);
	}

	/**
	 * Series are keyed as module..variable, wrapped in the filter name for filtered curves, for
	 * example Real(a.ac0..v(1)).
	 */
	XYSeries series(String key) throws Exception {
		return (XYSeries) ((Hashtable) get(view, "seriesTable")).get(key);
	}

	@Test public void opensBinaryAndAsciiFilesAndAsksForANewNameOnADuplicate() throws Exception {
		open(tran("t.tr0"), ac("a.ac0", "ascii", null));
		assertEquals(Arrays.asList("t.tr0", "a.ac0"), model("dataModel"));
		// Opening both files leaves xFactor at 1e6, the AC scale; opening t2.tr0 alone then gives
		// 1e-9.
		assertEquals(1e6, get(view, "xFactor"));
		open(tran("t2.tr0"));
		assertEquals(1e-9, get(view, "xFactor"));
		File again = new File(tmp.newFolder("b"), "t.tr0");
		tran("x.tr0").renameTo(again);
		// A second t.tr0 from another folder clashes by name, so the name prompt is answered with
		// t-copy before it opens.
		answer("t-copy");
		open(again);
		assertEquals(Arrays.asList("t.tr0", "a.ac0", "t2.tr0", "t-copy"), model("dataModel"));
		open(tmp.newFile("broken.tr0"));   // not parsed: no module
		assertEquals(4, model("dataModel").size());
	}

	@Test public void selectingAModuleListsItsVariables() throws Exception {
		open(tran("t.tr0"), ac("a.ac0", "big", null));
		list("dataList").setSelectedIndex(1);
		assertEquals(Arrays.asList("HERTZ", "v(1)"), model("variableModel"));
		list("filterList").setSelectedIndex(4);
		list("dataList").setSelectedIndex(0);
		assertEquals(Arrays.asList("TIME", "v(1)", "v(2)"), model("variableModel"));
		assertEquals(0, list("filterList").getSelectedIndex());   // no filter for real data
	}

	@Test public void addsTransientAndFilteredAcCurves() throws Exception {
		open(tran("t.tr0"));
		addToPlot("t.tr0", "v(2)", null);
		XYSeries s = series("t.tr0..v(2)");
		// The second point (1e-9 s, -2.5) is shown with x divided by xFactor 1e-9, which gives 1
		// ns.
		assertEquals(1.0, s.getX(1).doubleValue(), 1e-6);   // seconds in ns
		assertEquals(-2.5, s.getY(1).doubleValue(), 1e-6);
		open(ac("a.ac0", "big", null));
		String[] filters = {"Real", "Imag", "dB", "Magnitude", "Phase"};
		// For 3+4j: dB is 20 log10 5, about 13.98; the magnitude is 5; the phase is atan2(4, 3),
		// about 53.13 degrees.
		double[] first = {3, 4, 20 * Math.log10(5), 5, Math.toDegrees(Math.atan2(4, 3))};
		for (int i = 0; i < 5; i++) {
			addToPlot("a.ac0", "v(1)", filters[i]);
			XYSeries f = series(filters[i] + "(a.ac0..v(1))");
			assertEquals(1.0, f.getX(0).doubleValue(), 1e-6);   // Hz in MHz
			assertEquals(first[i], f.getY(0).doubleValue(), 1e-4);
		}
		// One transient curve plus the five filtered AC curves.
		assertEquals(6, model("componentModel").size());
	}

	@Test public void addsTheSweepPagesAskedFor() throws Exception {
		open(ac("s.ac0", "little", "cload"));
		// Answering 1 to the page prompt picks the second page (cload=20.0), so pages count from
		// 0; its imaginary part is 2.
		answer("1");
		addToPlot("s.ac0", "v(1)", "Imag");
		assertEquals(Arrays.asList("Imag(s.ac0..v(1))_1(cload=20.0)"), model("componentModel"));
		assertEquals(2.0, series("Imag(s.ac0..v(1))_1(cload=20.0)").getY(0).doubleValue(), 1e-6);
	}

	@Test public void plotsOneCurveWithEitherPackageAndRefusesMoreInTheDemo() throws Exception {
		open(tran("t.tr0"));
		addToPlot("t.tr0", "v(1)", null);
		addToPlot("t.tr0", "v(1)", null);   // the same curve again: listed once
		assertEquals(1, model("componentModel").size());
		click(view, "plotAllButton");
		EyePlotFrame eye = null;
		for (Frame f : Frame.getFrames()) if (f instanceof EyePlotFrame && f.isShowing()) eye = (EyePlotFrame) f;
		XYSeries shown = ((org.jfree.data.xy.XYSeriesCollection) ((org.jfree.chart.ChartPanel) get(eye, "chartPanel"))
				.getChart().getXYPlot().getDataset()).getSeries("t.tr0..v(1)");   // the curve plotted, x in ns
		// The first two plotted points are (0, 1) and (1 ns, 1.5), which is v(1) against time in
		// ns.
		assertArrayEquals(new double[] {0, 1, 1, 1.5}, new double[] {shown.getX(0).doubleValue(), shown.getY(0).doubleValue(),
				shown.getX(1).doubleValue(), shown.getY(1).doubleValue()}, 1e-6);
		// Choosing PtPlot sets plotterType to 1, and the next plot opens in a PtPlotFrame titled
		// Figure 2.
		answer("PtPlot");
		click(view, "plotterItem");
		assertEquals(1, get(view, "plotterType"));
		click(view, "plotAllButton");
		PtPlotFrame pt = null;
		for (Frame f : Frame.getFrames()) if (f instanceof PtPlotFrame && f.isShowing()) pt = (PtPlotFrame) f;
		assertEquals("Figure 2", pt.getTitle());
		addToPlot("t.tr0", "v(2)", null);
		String[] message = new String[1];
		// With two curves listed, plotting shows the demo message instead, and figureCount still
		// reads 3 afterwards.
		dismiss(message);
		click(view, "plotAllButton");
		assertTrue(message[0], message[0].startsWith("This is a DEMO version."));
		assertEquals(3, get(view, "figureCount"));
	}

	@Test public void exportIsRefusedInTheDemo() throws Exception {
		open(tran("t.tr0"));
		list("dataList").setSelectedIndex(0);
		list("variableList").setSelectedIndex(1);
		File out = new File(tmp.getRoot(), "out.dat");
		set(view, "fileChooser", chooser(out));
		String[] message = new String[1];
		dismiss(message);
		click(view, "exportItem");
		assertEquals("This feature is disabled in the DEMO version!", message[0]);
		assertFalse(out.exists());
	}

	@Test public void configureHelpModulesComponentsAndExit() throws Exception {
		open(tran("t.tr0"), tran("u.tr0"));
		answer("1e-12");
		click(view, "xFactorItem");
		assertEquals(1e-12, get(view, "xFactor"));
		final String[] about = new String[1];
		// Captures the about dialog's text and closes it with OK; this is set up before the click
		// that shows the dialog.
		onNextDialog(new Action() {
			public void run(javax.swing.JDialog d) {
				about[0] = ((javax.swing.JTextArea) findAll(d, javax.swing.JTextArea.class)).getText();
				((JOptionPane) findAll(d, JOptionPane.class)).setValue(JOptionPane.OK_OPTION);
			}
		});
		click(view, "aboutItem");
		assertTrue(about[0], about[0].contains(" as DEMO\n") && about[0].contains("expiration date: \n"));   // no licence
		// Building another view prints the days left, which is 0 without a licence.
		assertTrue(RunMain.inProcessObject(() -> new JHspiceView()).contains("Days left: 0"));
		list("dataList").setSelectedIndex(0);
		answer("renamed");
		click(view, "renameButton");
		assertEquals(Arrays.asList("renamed", "u.tr0"), model("dataModel"));
		addToPlot("renamed", "v(1)", null);
		addToPlot("renamed", "v(2)", null);
		list("componentList").setSelectedIndex(0);
		click(view, "deleteComponentButton");
		assertEquals(Arrays.asList("renamed..v(2)"), model("componentModel"));
		click(view, "deleteAllComponentsButton");
		assertTrue(model("componentModel").isEmpty() && ((Hashtable) get(view, "seriesTable")).isEmpty());
		list("dataList").setSelectedIndex(1);
		// Both delete buttons ask for confirmation, which is answered with YES_OPTION.
		answer(JOptionPane.YES_OPTION);
		click(view, "deleteDataButton");
		assertEquals(Arrays.asList("renamed"), model("dataModel"));
		answer(JOptionPane.YES_OPTION);
		click(view, "deleteAllDataButton");
		assertTrue(model("dataModel").isEmpty() && ((Hashtable) get(view, "dataTable")).isEmpty());
		// Answering No to the exit prompt keeps the window. Yes ends the program with status 1,
		// which exitStatus catches, and the view is disposed.
		answer("No");
		click(view, "exitItem");
		assertTrue(view.isDisplayable());
		answer("Yes");
		assertEquals(1, exitStatus(() -> click(view, "exitItem")));
		assertFalse(view.isDisplayable());
	}
}

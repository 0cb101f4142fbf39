/*
 * Lets a test read the curves of a windowed program as text. main runs the program, waits for the
 * event queue, prints the series of every JFreeChart panel and PtPlot plot in the showing frames,
 * and exits; curves parses that output back into named x and y arrays.
 */
package com.zaldavio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import ptolemy.plot.Plot;
import ptolemy.plot.PlotPoint;

/**
 * Runs a program's main, then prints every curve its windows show, as
 * "SERIES <name>" followed by "x y" lines, and ends the program.
 */
public final class WindowDump {

	public static void main(String[] args) throws Exception {
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		// args[0] names the program class; the rest are its arguments.
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
		// Waiting on an empty task lets the events queued so far run before the frames are read.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		System.out.flush();
		for (Frame f : Frame.getFrames())
			if (f.isShowing()) dump(f);
		System.out.flush();
		System.exit(0);
	}

	public static void dump(Container c) throws Exception {
		for (Component child : c.getComponents()) {
			if (child instanceof ChartPanel) {
				XYPlot plot = ((ChartPanel) child).getChart().getXYPlot();
				for (int d = 0; d < plot.getDatasetCount(); d++) {
					XYDataset data = plot.getDataset(d);
					for (int s = 0; data != null && s < data.getSeriesCount(); s++) {
						System.out.println("SERIES " + data.getSeriesKey(s));
						for (int i = 0; i < data.getItemCount(s); i++)
							System.out.println(data.getXValue(s, i) + " " + data.getYValue(s, i));
					}
				}
			} else if (child instanceof Plot) {
				// Points come from the private _points field by reflection: one Vector of
				// PlotPoint per data set, in legend order.
				java.lang.reflect.Field f = Plot.class.getDeclaredField("_points");
				f.setAccessible(true);
				Vector sets = (Vector) f.get(child);
				for (int s = 0; s < sets.size(); s++) {
					System.out.println("SERIES " + ((Plot) child).getLegend(s));
					for (Object p : (Vector) sets.get(s))
						System.out.println(((PlotPoint) p).x + " " + ((PlotPoint) p).y);
				}
			}
			if (child instanceof Container) dump((Container) child);
		}
	}

	static final String NUMBER = "-?(NaN|Infinity|\\d[\\d.]*(E-?\\d+)?)";   // as Double.toString prints it

	/** The curves in the output of a run: name to {x[], y[]}. */
	public static Map<String, double[][]> curves(String out) {
		Map<String, double[][]> curves = new LinkedHashMap<String, double[][]>();
		// blocks[0] is the text before the first SERIES line, so it is skipped.
		String[] blocks = out.split("(^|\n)SERIES ");
		for (int b = 1; b < blocks.length; b++) {
			String[] lines = blocks[b].split("\n");
			int n = 0;
			while (n + 1 < lines.length && lines[n + 1].matches(NUMBER + " " + NUMBER)) n++;
			double[][] xy = new double[2][n];
			for (int i = 0; i < n; i++) {
				String[] v = lines[i + 1].split(" ");
				xy[0][i] = Double.parseDouble(v[0]);
				xy[1][i] = Double.parseDouble(v[1]);
			}
			String name = lines[0];
			while (curves.containsKey(name)) name += "'";
			curves.put(name, xy);
		}
		return curves;
	}
}

/*
 * Builds a window that shows three hand-picked point series on a chart. Each point is given as an
 * angle in degrees and a radius, and is turned into Cartesian x and y before it is stored. The
 * three series go into one collection. That collection is given to a PolarPlot with a
 * PolarRenderer, wrapped in a JFreeChart, and shown in a ChartPanel that fills the frame.
 */
package com.zaldavio.gui;

import java.awt.Color;
import java.awt.Dimension;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

public class SmithChartDemo1 extends ApplicationFrame {

	/**
	 * Creates a new demo.
	 * 
	 * @param title
	 *            the frame title.
	 */
	private SmithChartDemo1(final String title) {

		super(title);
		final XYSeriesCollection data = new XYSeriesCollection();
		XYSeries series;
		// degree, r, x and y are scratch variables reused for every point. Each point needs its
		// own assignments before its add call.
		double degree = 0.0;
		double r = 1.0;
		double x = 0.0, y = 0.0;
		// With autoSort set to false, the series keeps points in the order they are added rather
		// than sorting them by x.
		series = new XYSeries("Series 1", false);
		// Polar-to-Cartesian step, e.g. degree 90 with r 0.8 gives x = 0.8·cos(π/2) ≈ 0 (a tiny
		// floating-point remainder) and y = 0.8.
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 90;
		r = 0.8;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 180;
		r = 0.7;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 270;
		r = 0.5;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		data.addSeries(series);

		// The second series is reset to radius 1.0 at 90°, then moves inward as the angle grows.
		degree = 90.0;
		r = 1.0;
		series = new XYSeries("Series 2", false);
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 180.0;
		r = 0.75;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 250.0;
		r = 0.55;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 355.0;
		r = 0.35;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		data.addSeries(series);
		// The third series sweeps from 45° to 345° while its radius rises from 0.3 to 0.95.
		series = new XYSeries("Series 3", false);
		degree = 45.0;
		r = 0.3;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 90.0;
		r = 0.4;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 135.0;
		r = 0.5;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 190.0;
		r = 0.6;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 225.0;
		r = 0.75;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 275.0;
		r = 0.8;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 315.0;
		r = 0.85;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		degree = 345.0;
		r = 0.95;
		x = r * Math.cos(toRadians(degree));
		y = r * Math.sin(toRadians(degree));
		series.add(x, y);
		data.addSeries(series);

		final PolarPlot plot = new PolarPlot();
		plot.setDataset(data);
		plot.setRenderer(new PolarRenderer());
		// The final true argument asks JFreeChart to create a legend, which lists the three series
		// keys.
		final JFreeChart chart = new JFreeChart("Smith Chart Demo 1",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chart.setBackgroundPaint(Color.white);
		plot.setBackgroundPaint(Color.white);
		plot.addAnnotation("Corner Item 1");
		plot.addAnnotation("Corner Item 2");
		plot.setPositivePaint(Color.red);
		plot.setNegativePaint(Color.red);

		final ChartPanel panel = new ChartPanel(chart);
		// Turning off mouse zoom stops a drag on the panel from zooming into the chart.
		panel.setMouseZoomable(false);
		panel.setPreferredSize(new Dimension(600, 450));
		setContentPane(panel);

	}
	/**
	 * Same scaling as Math.toRadians, e.g. 180 gives π and 270 gives 1.5π.
	 */
	private static double toRadians(double degree){
		return degree/180.0*Math.PI;
	}

	/**
	 * The starting point for the demo.
	 * 
	 * @param args
	 *            ignored.
	 */
	public static void main(final String[] args) {

		final SmithChartDemo1 demo = new SmithChartDemo1("Smith Chart Demo");
		// pack sizes the frame from the panel's preferred 600×450 size, so it must come before
		// centring; otherwise the frame is placed by its old size.
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);

	}

}

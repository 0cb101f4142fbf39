/*
 * Builds three test curves whose x values are scaled by 1e-9, two sine waves and a cosine, and
 * shows them in an EyePlotFrame, after printing the working directory.
 */
package com.zaldavio.gui;

import org.jfree.data.xy.XYSeries;

public class Test_JfPlotFrame {
	public static void main(String[] args){
		System.out.println("Working directory: "+System.getProperty("user.dir"));
		int i;
		XYSeries series = new XYSeries("First Data");
		// x runs from 1e-12 to about 1.25e-8 over 200 points, which covers two periods.
		for (i = 0; i < 200; i++) {
			series.add( (1e-9)*
					(0.001+TWO_PI * i / 100.0), 2.0 + Math.sin(TWO_PI * i / 100.0));
		}
		XYSeries series2 = new XYSeries("Second Data");
		for (i = 0; i < 100; i++) {
			series2.add( (1e-9)*
					(0.001+Math.PI * i / 50.0) , 2.0
					+ 0.5 * Math.sin(Math.PI * i / 50.0));
		}
		// Create a data
		// series demo
		XYSeries series3 = new XYSeries("Third Data");
		for (i = 0; i < 200; i++) {
			series3.add( (1e-9)*
					(0.001+TWO_PI * i / 100.0) , 2.0
					+ Math.cos(TWO_PI * i / 100.0));
		}

		// Set up the layout and plot the data
		EyePlotFrame frame = new EyePlotFrame(new XYSeries[] { series, series2, series3 });
		frame.setVisible(true);
	}
	private static final double TWO_PI = 2 * Math.PI;
}

/*
 * Plots two families of curves on t = 0 to 19.9 in steps of 0.1, centred at t = 10, for widths
 * 0.5, 1, 2 and 5. The first is 1/((t-10)²+a²); the second is (t-10)/((t-10)²+a²). Each family
 * gets its own frame.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;

import org.jfree.data.xy.XYSeries;

public class Plot_h1_h2 {

  public static void main(String[] args) {

        double[] alpha = {0.5, 1.0, 2.0, 5.0};
        String[] labels = {"T=0.5", "T=1", "T=2", "T=5"};
        XYSeries[] input = new XYSeries[4];
        for (int i=0; i<4; i++) {
			 input[i] = new XYSeries(labels[i]);
		}

		for (int n=0; n<4; n++) {
		    for (int m=0; m<200; m++) {
                   double t = m*0.1d;
                   // The peak at t = 10 is 1/a², e.g. 4 for a = 0.5.
                   input[n].add(t, 1.0d/((t-10)*(t-10)+alpha[n]*alpha[n]));
                }
          }
    	  // The labels are static setters, so they must be set before each frame is built.
    	  EyePlotFrame.setXLabel("t");
          EyePlotFrame.setYLabel("Pulse basis function");
          EyePlotFrame frame = new EyePlotFrame(input);
          frame.setVisible(true);


        XYSeries[] input2 = new XYSeries[4];
        for (int i=0; i<4; i++) {
			 input2[i] = new XYSeries(labels[i]);
		}

		for (int n=0; n<4; n++) {
		    for (int m=0; m<200; m++) {
                   double t = m*0.1d;
                   // This curve is zero at t = 10, with extremes of ±1/(2a) at t = 10 ± a.
                   input2[n].add(t, (t-10)/((t-10)*(t-10)+alpha[n]*alpha[n]));
                }
          }
    	  EyePlotFrame.setXLabel("t");
          EyePlotFrame.setYLabel("Pulse basis function");
          EyePlotFrame frame2 = new EyePlotFrame(input2);
          frame2.setVisible(true);

    }

}

package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;

import org.jfree.data.xy.XYSeries;

/**
 * 
 *	Extrapolate a truncated function back to zero.
 *	Assume the function could be represented by either sine or cosine function
 *	outside the sampled range. Use interpolation inside the sampled range.
 * <br>
 */
public class ExtrapolateToZero_old {

	private static int defaultDegree = 5;
	// extrapolation degree (default)
	private static boolean useFit = true;

	private double[] xValues; // preexisting X data points
	private double[] yValues; // preexisting Y data points
	private double step; // point step within interval

	private double x0, y0; // first sample point coords
	private double x1, y1; // sample point coords at index degree

	private boolean hasShift = false;

	private double[] outX;
	// extended X-sequence 
	private double[] outY;
	// extended Y-sequence

	private int zeroIndex; // first index of outX inside the sampled range

	/**
	 * Constructor
	 */
	public ExtrapolateToZero_old() {
		
	}
	
	
	/**
	 * A null array throws NullPointerException at clone.
	 */
	private ExtrapolateToZero_old(double[] inX, double[] inY) {
		
		xValues = inX.clone();
		yValues = inY.clone();
		hasShift = false;
	}
	
	
	/**
	 * Initiate the extrapolation.
	 * 
	 * The symmetry of the input sequence is predetermined by the nature
	 * of the function. If it is even, fit y(x) = a0 + a1x^2;
	 * if it is odd (isCosine = false), fit y(x) = a1x + a3x^3.
	 * 
	 * @param dx - incremental step (a fixed step is used instead)
	 * @param isCosine - even parity if set
	 */
	private void extrapolate(double dx, boolean isCosine) {
		int i;

		// The dx argument is ignored, and the step is always this fixed value.
		step = 0.05500000000000001;

		int length = xValues.length;
		int newLength = ((int) Math.floor(xValues[length-1]/step))+1 ;
		
		outX = new double[newLength];

		zeroIndex = -1;

		for (int j = 0; j < newLength; j++) {
			outX[j] = j * step;
			if(zeroIndex < 0){
				if(outX[j] >= xValues[0]) zeroIndex = j;
			}
		}

		// useFit is true, so degree stays 5. Otherwise degree is the gap below the first sample
		// counted in sample spacings and capped at length/2, e.g. 91*0.055/0.1 = 50.
		int degree = defaultDegree;

		if (!useFit) {
			degree = (int) (zeroIndex * step / (xValues[1] - xValues[0]));
			if (degree > length / 2) {
				degree = length / 2;
			}
		}
				
		x0 = xValues[0];
		y0 = yValues[0];

		// xValues must have more than degree entries.
		x1 = xValues[degree];
		y1 = yValues[degree];
		
	    // Now fill in the sampled range by interpolation 
		Interpolate interpol = new Interpolate(xValues, yValues);
	    outY = new double[newLength];
		for (i = 0; i < newLength; i++) {
			if(i < zeroIndex) // outside of the truncated range
			{
				if(isCosine)
				{
					// Even model a0 + a2*x^2 passing through (x0,y0) and (x1,y1). This requires
					// x1^2 != x0^2.
					outY[i] = (y0 * x1 * x1 - y1 * x0 * x0 + (y1 - y0) * outX[i] * outX[i]) / (x1 * x1 - x0 * x0);
				}
				else
				{
					// Odd model a1*x + a3*x^3 passing through both points. The denominator is
					// x0*x1*(x0^2 - x1^2), so neither point may sit at 0 and |x0| must differ from
					// |x1|.
					outY[i] = (y1 * x0 * x0 * x0 - y0 * x1 * x1 * x1 + (y0 * x1 - y1 * x0) * outX[i] * outX[i]) * outX[i] / (x0
							* x0 * x0 * x1 - x0 * x1 * x1 * x1);
				}
			}
			else
			{
				// From zeroIndex on, the output follows the samples by interpolation instead of
				// the model.
				outY[i] = interpol.interpolate(outX[i]);
			}
		}

	    
	}

	/**
	 * Test point for extrapolation
	 */
	public static void main(String[] args) {
		double T = 50.0;
		double dw = 0.05500000000000001; // step
		double dt = 0.1;
		int n = 200;
		double w = 4 * Math.PI / T; // omega
				
		XYSeries diagrams[] = new XYSeries[4];
		String titles[] = { "Even function", "Odd function", "Even extrapolated",
				"Odd extrapolated" };

		for (int i = 0; i < diagrams.length; i++)
			diagrams[i] = new XYSeries(titles[i]);

		double[] t = new double[n];
		double[] vC = new double[n];
		double[] vS = new double[n];
		for (int j = 0; j < n; j++) {
			t[j] = (j + 50) * dt;
			vC[j] = Math.cos(w * t[j]);
			vS[j] = Math.sin(w * t[j]);

			diagrams[0].add(t[j],vC[j]);
			diagrams[1].add(t[j],vS[j]);
		}
		
		boolean even = true;

		ExtrapolateToZero_old e = new ExtrapolateToZero_old(t, vC);
		e.extrapolate(dw,even);
		double[] outX = e.outX;
		double[] outY = e.outY;
		int zeroIndex = e.zeroIndex;
		System.out.println("N0=" + zeroIndex + " for even case, array length " + outX.length);
		
		for (int j = 0; j < outX.length; j++) {
			diagrams[2].add(outX[j], outY[j]);
		}
		
	    even = false;
		e = new ExtrapolateToZero_old(t, vS);
		e.extrapolate(dw,even);
		outX = e.outX;
		outY = e.outY;
		zeroIndex = e.zeroIndex;
		System.out.println("N0=" + zeroIndex + " for odd case, array length " + outX.length);
		
		for (int j = 0; j < outX.length; j++) {
			diagrams[3].add(outX[j], outY[j]);
		}


		EyePlotFrame.setXLabel("x");
		EyePlotFrame.setYLabel("y");
		EyePlotFrame eyeFrame;
		eyeFrame = new EyePlotFrame(diagrams);
		eyeFrame.setTitle("Extrapolation Test");
		eyeFrame.setVisible(true);


	}

}

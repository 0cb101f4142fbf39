package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;

import org.jfree.data.xy.XYSeries;

/**
 * 
 *	Extrapolate a truncated function back to zero.
 *	Assume the function could be represented by either sine or cosine function.
 * <br>
 * 
 * This class will extrapolate to non-zero values allowing to introduce an offset.<br>
 */
public class ExtrapolateToZero {

	private static int defaultDegree = 5;
	// extrapolation degree (default)
	private static boolean useFit = true;

	private static int firstPointsToFit = 0;
	private static boolean useConstZero = false;

	private double[] xValues; // preexisting X data points
	private double[] yValues; // preexisting Y data points
	private double step; // point step within interval


	private boolean hasShift = false; // whether a fixed cosine amplitude is set
	
	private double shift;

	private double[] outX;
	// extended X-sequence 
	private double[] outY;
	// extended Y-sequence

	private int zeroIndex; // first index of outX inside the sampled range
	
	private double offset = 0;

	
	/**
	 * The fixed cosine amplitude is applied only when extrapolate is called with isCosine true,
	 * and no method clears it again.
	 */
	public final void setShift(double cosAmp) {
		hasShift = true;
		shift = cosAmp;
	}
	/**
	 * Return the extrapolated X values. 
	 *
	 * @return The X values.
	 */
	public final double[] getOutX() {
		return outX;
	}

	/**
	 * Return the extrapolated Y values. 
	 *
	 * @return The Y values.
	 */
	public final double[] getOutY() {
		return outY;
	}
	

	
	/**
	 * Return the zero index value in the X values of the extrapolated data. 
	 *
	 * @return The zeroIndex
	 */
	public final int getZeroIndex() {
		return zeroIndex;
	}


	/**
	 * The offset goes to the SinusoidFit in both branches, so set it before calling extrapolate.
	 */
	public final void setOffset(double offset) {
		this.offset = offset;
	}


	/**
	 * Constructor
	 */
	public ExtrapolateToZero() {
	}

	/**
	 * Constructor.   This will use a default shift/offset. 
	 * @param newXValues The X values
	 * @param newYValues The y values
	 */
	public ExtrapolateToZero(double[] newXValues, double[] newYValues) {
		
		// A null array leaves xValues and yValues null, and extrapolate then throws
		// NullPointerException.
		if(newXValues == null) {
			return;
		}
		if(newYValues == null) {
			return;
		}
		
		// The clones keep later changes to the caller's arrays out of this instance.
		xValues = newXValues.clone();
		yValues = newYValues.clone();
		hasShift = false;
	}
	
	
	/**
	 * Initiate the extrapolation. The shift and offset are to be set first.
	 * 
	 * An even function is extrapolated with a cosine fit, an odd one
	 * with a sine fit.
	 * 
	 * @param dx - incremental step
	 * @param isCosine - even parity if set
	 */
	public final void extrapolate(double dx, boolean isCosine) {
		
		step = dx;

		int length = xValues.length;
		// dx must be positive. The grid runs from 0 to the last x value, e.g. 24.9 with step 0.055
		// gives floor(452.7)+1 = 453 points.
		int newLength = ((int) Math.floor(xValues[length-1]/step))+1;
		
		outX = new double[newLength];
		zeroIndex = -1;

		boolean extrapolationStarted = false;
		
		for (int j = 0; j < newLength; j++) {
			outX[j] = j * step;
			if(!extrapolationStarted){
				// zeroIndex stays -1 if no grid point reaches xValues[0].
				if(outX[j] >= xValues[0]) {
					zeroIndex = j;
					extrapolationStarted = true;
				}
			}
		}

	    // Now, use appropriate method
	    
	    outY = new double[newLength];
	    // Both branches compute every output point from the fit, inside the sampled range too;
	    // zeroIndex is only reported.
	    if(!isCosine){
			SinusoidFit cw = new SinusoidFit(xValues, yValues);
			cw.setOffset(offset);
			
			for (int j = 0; j < newLength; j++) {
				outY[j] = cw.sinExtrapolate(outX[j]);
			}
			
		}
		else{
			SinusoidFit cw = new SinusoidFit(xValues, yValues);
			cw.setOffset(offset);
			
			if(hasShift)
			{
				cw.setCosAmplitude(shift, true);
			}
			
			for (int j = 0; j < newLength; j++) {
				outY[j] = cw.cosExtrapolate(outX[j]);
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
			// Samples run from t = 5.0 to 24.9, so the range below 5.0 has to be extrapolated.
			// With dw this prints N0=91 (91*0.055 = 5.005) and length 453.
			t[j] = (j + 50) * dt;
			vC[j] = Math.cos(w * t[j]);
			vS[j] = Math.sin(w * t[j]);

			diagrams[0].add(t[j],vC[j]);
			diagrams[1].add(t[j],vS[j]);
		}
		
		boolean even = true;

		ExtrapolateToZero e = new ExtrapolateToZero(t, vC);
		e.extrapolate(dw,even);
		
		
		double[] outX = e.getOutX();
		double[] outY = e.getOutY();
		int zeroIndex = e.getZeroIndex();
		System.out.println("N0=" + zeroIndex + " for even case, array length " + outX.length);
		
		for (int j = 0; j < outX.length; j++) {
			diagrams[2].add(outX[j], outY[j]);
		}
		
	    even = false;
		e = new ExtrapolateToZero(t, vS);
		e.extrapolate(dw,even);
		outX = e.getOutX();
		outY = e.getOutY();
		zeroIndex = e.getZeroIndex();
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

/*
 * Extends sampled complex data down to point zero on a uniform grid of a chosen step. Below the
 * first sample point it uses the model aC*cos(w*x) + i*bS*sin(w*x); w comes from the dominant term
 * of a GPOF0 fit. From the first sample point on, it interpolates the real and imaginary parts
 * separately. main loads one S-parameter row from a Touchstone file, fills the sample fields
 * directly, calls extrapolate and plots the raw and extended curves.
 */
package com.zaldavio.dsp;

import Jampack.Z;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;
import com.zaldavio.math.ArrayUtil;

import java.util.Vector;

import org.jfree.data.xy.XYSeries;

public class ExtrapolateComplexToZero {

	private double[] samplePoints;
	private Complex[] samples;
	private double newStep;
	private double[] extrapolatedPoints;
	private Complex[] extrapolatedValues;
	private int extrapolationStart;

	public ExtrapolateComplexToZero() {

	}

	/**
	 * Extrapolates the samples down to zero: below the first sample point the
	 * dominant GPOF term is used, from there on the samples are interpolated.
	 */
	@SuppressWarnings("unchecked")
	private void extrapolate(double step) {

		int i;

		Vector v = new Vector();
		
		GPOF0.setToleranceExponent(2);
		
		double dt,t0;
		// Only the first two points give the fit step, so the samples must be evenly spaced and
		// number at least two.
		dt = samplePoints[1] - samplePoints[0];
		t0 = samplePoints[0];
		// Only samples before the index returned here go into the fit; a negative result makes the
		// fit use every sample.
		int N = ArrayUtil.getIdxZeroCrossing(samples);
		if(N < 0) {N = samples.length; };
		
		for (i = 0; i < N; i++) {
			v.addElement(new Z(samples[i].real(), samples[i].imag()));
		}

		GPOF0 g = new GPOF0(v, -1, dt, 1);
		g.fit();
		g.applyOffset(t0);

		System.out.println( "GPOF terms:\n" + g.report );
		
		GpofTerm dom = g.residues[g.dominantIndex];
		
		System.out.println( "The dominant term is:\n" );
		System.out.println( dom.toString() );
		
		// The negated imaginary part of the dominant exponent is the angular frequency of the
		// low-end model.
		double w = - dom.exponent.im;
		// Both amplitudes are chosen so the model matches the first sample at t0; with samples[0]
		// = (0.5, 0.2) and w*t0 = pi/3 this gives aC = 1 and bS ≈ 0.231.
		double aC = samples[0].real() / Math.cos(w*t0);
		double bS = samples[0].imag() / Math.sin(w*t0);
		
		int length;
		length = samplePoints.length;

		newStep = step;
		// The grid runs from zero to the last sample point; with a last point of 10 and a step of
		// 0.9 it has floor(11.1)+1 = 12 points, 0 to 9.9.
		int newLength = ((int) Math.floor(samplePoints[length-1]/newStep))+1;
		
		extrapolatedPoints = new double[newLength];
		// If no grid point reaches samplePoints[0] this stays -1, so no index counts as below it
		// and every value is interpolated.
		extrapolationStart = -1;
		
		boolean extrapolationStarted = false;
		for (int j = 0; j < newLength; j++) {
			extrapolatedPoints[j] = j *newStep;
			if(!extrapolationStarted){
				if(extrapolatedPoints[j] >= samplePoints[0]) {
					extrapolationStart = j;
					extrapolationStarted = true;
				}
			}
		}

		Interpolate re = new Interpolate( samplePoints, 
				ArrayUtil.getRealPart(samples) );
		Interpolate im = new Interpolate( samplePoints, 
				ArrayUtil.getImagPart(samples) );
		
		extrapolatedValues = new Complex[newLength];
		for (int j = 0; j < newLength; j++) {
			if(j < extrapolationStart){ 
				extrapolatedValues[j] = new Complex(aC * Math.cos(w*extrapolatedPoints[j]),
								bS * Math.sin(w*extrapolatedPoints[j]));
			}
			else{
				extrapolatedValues[j] = new Complex(
						re.interpolate(extrapolatedPoints[j]), 
						im.interpolate(extrapolatedPoints[j])
						);
			}
		}
	}

	public static void main(String[] args) {
		
		// A factor below one makes the new grid finer than the file's frequency step.
		double stepFactor = 0.9;
				
		double minFrequency = 0.0;
		int row = 1;
		String fileName =  "S:\\temp\\D_temp\\LC_Ladder_750M.s2p";
		
		TouchstoneNetwork network = new TouchstoneNetwork();
		network.readTouchstone(fileName);
		network.normalizeFrequencyUnit();

		double[] f = network.getFrequencies();
		double freqStep = f[1] - f[0];
		
		Complex[] y = network.getSRow(row);
		
		ExtrapolateComplexToZero e = new ExtrapolateComplexToZero();
		// Both arrays start at index floor(minFrequency/freqStep), which is 0 here.
		e.samplePoints = ArrayUtil.subArray(f, (int) Math.floor(minFrequency/freqStep));
		e.samples = ArrayUtil.subArray(y, (int) Math.floor(minFrequency/freqStep));
		
		e.extrapolate(freqStep*stepFactor);
		
		// graph the result
		String titles[] = {
				"Real function (base)",
				"Imag function (base)",
				"Real function extrapolated",
				"Imag function extrapolated"
		};

		XYSeries diagrams[] = new XYSeries[4];
		for (int i = 0; i < diagrams.length; i++)
			diagrams[i] = new XYSeries(titles[i]);

		for (int j = 0; j < e.samplePoints.length; j++) {
			diagrams[0].add(e.samplePoints[j],e.samples[j].real());
			diagrams[1].add(e.samplePoints[j],e.samples[j].imag());
		}

		for (int jj = 0; jj < e.extrapolatedPoints.length; jj++) {
			diagrams[2].add(e.extrapolatedPoints[jj],e.extrapolatedValues[jj].real());
			diagrams[3].add(e.extrapolatedPoints[jj],e.extrapolatedValues[jj].imag());
		}

		EyePlotFrame.setXLabel("x");
		EyePlotFrame.setYLabel("y");
		EyePlotFrame eyeFrame;
		eyeFrame = new EyePlotFrame(diagrams);
		eyeFrame.setTitle("Extrapolation Test");
		eyeFrame.setVisible(true);
	}

}

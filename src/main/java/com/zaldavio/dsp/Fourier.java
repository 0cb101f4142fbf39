/*
 * Converts between a real time sequence and a one-sided complex spectrum with JavaFFT.
 * computeSpectrum resamples or zero-pads the samples to a power-of-two length n and runs a forward
 * DFT. It keeps bins 0 to n/2, scaled by the time step, and stores their spacing in resolution.
 * inverseTransform takes a one-sided spectrum given to the public constructor and fills a
 * power-of-two grid, by interpolation or by zero padding. It mirrors that grid with conjugates,
 * inverse-transforms it and scales by resolution, leaving the output spacing in timeStep. Each
 * call overwrites timeStep and resolution, and main reads them after the calls.
 */
package com.zaldavio.dsp;

import com.zaldavio.fft.JavaFFT;
import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.math.Arithmetic;

import org.jfree.data.xy.XYSeries;

public class Fourier {

	private double[] times;
	private double[] values;

	private double dt0;

	double timeStep;

	private double[] frequencies;
	private Complex[] spectrum;
	
	double freqStep;
	private double resolution;

	private static double decayRate = 2.5;
	private static double angularFrequency = 5.6;

	public Fourier() {

	}
	
	private Fourier(double[] t, double[] v) {
		times  = t.clone();
		// The spacing comes from the first two times, so input needs at least two evenly spaced
		// samples.
		dt0 = times[1]-times[0];
		values = v.clone();
	}
	
	
	private Complex[] computeSpectrum(double freqMax)
	{
		// A step of half the period of freqMax samples up to that frequency; freqMax = 200 gives
		// 0.0025.
		timeStep = 0.5 / freqMax;
		
		int gridPoints = times.length;
		
		// Calculate the Real data and the maximum power of 2
		double[] complexResult = null;
		int n;
		// With a finer step the samples are resampled from time zero at multiples of timeStep. The
		// argument is the sample span over timeStep plus one: 1 + 2*1023*200*0.005 = 2047 in main.
		if(timeStep < dt0){
			n = Arithmetic.getPowerOf2(1.0+2*(gridPoints-1)*freqMax*dt0);
			Interpolate interpol = new Interpolate(times, values);
			complexResult = new double[2*n];
			for (int j = 0; j < n; j++) {		
				complexResult[2*j] = interpol.interpolate(j*timeStep);
				complexResult[2*j+1] = 0.0;
			}
		}
		else{
			// Otherwise the original step is kept and the values are zero-padded up to n.
			n = Arithmetic.getPowerOf2(gridPoints);
			timeStep = dt0;
			complexResult = new double[2*n];
			for (int j = 0; j < n; j++) {		
				if(j < gridPoints)
				{
					complexResult[2*j] = values[j];
				}
				else
				{
					complexResult[2*j] = 0.0;
				}
				complexResult[2*j+1] = 0.0;
			}
		}
		
		// Bin spacing is 1/(n*timeStep); n = 2048 and timeStep = 0.0025 give 0.1953125.
		resolution = 1.0 / n / timeStep;
		int sign = -1;

		// Do the DFT
		JavaFFT.complexDFT(complexResult, sign);

		//Transfer the result to a complex number array
		Complex[] seq = new Complex[n / 2  + 1];
		// Only bins 0 to n/2 are kept, because a real input gives a conjugate-symmetric spectrum;
		// the timeStep factor makes the sum approximate the continuous transform integral.
		for( int j = 0; j <= n / 2; j++ ) {
			seq[j] =
				new Complex(
					timeStep * complexResult[ 2 * j ],
					timeStep * complexResult[2 * j + 1]
				);
		}
		return seq;
	}


	public Fourier(double[] f, Complex[] seq) {
		frequencies  = f.clone();
		freqStep = frequencies[1]-frequencies[0];
		spectrum = seq.clone();
		
	}
	
	
	public final double[] inverseTransform(double timeMax)
	{
		// The requested time span fixes the frequency spacing of the inverse grid.
		resolution = 1.0 / timeMax;
		
		double[] result;
		Complex[] seq = null;
		int n;
		int gridPoints = frequencies.length;
		
		// Spacing finer than the input's means the spectrum is interpolated onto multiples of
		// resolution.
		if(resolution < freqStep)
		{
			// we need to interpolate (for better resolution)
			
			n = Arithmetic.getPowerOf2(2.0*(gridPoints-1)*freqStep*timeMax);
			
			double[] realY = new double[gridPoints];
			double[] imagY = new double[gridPoints];
			for(int i=0; i<gridPoints; i++)
			{
				realY[i] = spectrum[i].real();
				imagY[i] = spectrum[i].imag();
			}
							  
			Interpolate interpolR = new Interpolate(frequencies, realY);
			Interpolate interpolI = new Interpolate(frequencies, imagY);
			
			// Here only entries 0 to n/2 are filled; the conjugate loop below fills the rest.
			seq = new Complex[n];
			for( int j = 0; j <= n / 2; j++ ) {
				double freq = j*resolution;
				
				double real = interpolR.interpolate(freq);
				double imaginary = interpolI.interpolate(freq);
				
				seq[j] =
					new Complex(
							real,
							imaginary
					);
			}
		}
		else
		{
			// Otherwise the input spacing is kept and bins past the last input frequency are
			// zeroed.
			n = Arithmetic.getPowerOf2(2.0*(gridPoints-1));
			
			resolution = freqStep;
			seq = new Complex[n];
			for( int j = 0; j <= n / 2; j++ ) {
							
				if(j < gridPoints)
				{
					seq[j] =
						new Complex(
								spectrum[j]
						);
				}
				else
				{
					seq[j] =
						new Complex(
								0.0
						);
				}
			}
		}

		//Fill the rest of the points with the conjugates
		for( int j = n / 2 + 1; j < n; j++ ) 
		{		
			// Mirroring makes the sequence Hermitian so the inverse is real; for n = 8, seq[5] =
			// conj(seq[3]).
			seq[j] = seq[n-j].conjugate();
		}

		// Output spacing pairs with the frequency grid; n = 2048 and resolution 0.1953125 give
		// 0.0025.
		timeStep = 1.0/n/resolution;

		double[] complexResult = new double[2*n];
		for (int j = 0; j < n; j++) {		
			complexResult[2*j] = seq[j].real();
			complexResult[2*j+1] = seq[j].imag();
		}
		
		int sign = 1;
		// Do the inverse transform
		JavaFFT.complexFourierTransform(complexResult, sign);

		//Transfer the result to a real valued array
		result = new double[n];
		for( int j = 0; j < n; j++ ) {
			// Only the real part is kept, and the resolution factor undoes the timeStep scaling of
			// computeSpectrum.
			result[j] = resolution * complexResult[2 * j];
		}
				
		return result;
	}
	

	public static void main(String[] args) {

		double dt0 = 0.005;
		
		XYSeries diagram[] = new XYSeries[2];
		diagram[0] = new XYSeries("Time Sequence (Original)");

		//Initialize the time sequences
		double[] t = new double[1024];
		double[] y = new double[1024];
		for (int j = 0; j < 1024; j++) {
			t[j] = j*dt0;
			// The test signal is a damped sine over 1024 samples spaced 0.005 apart.
			y[j] =  Math.exp(-decayRate*t[j])*Math.sin(angularFrequency * t[j]);
			diagram[0].add(t[j], y[j]);
		}
		
		double freqMax = 200.0;
		
		
		//Do the forward transform
		Fourier fourier = new Fourier(t,y);
		Complex[] complexResult = fourier.computeSpectrum(freqMax);
		System.out.println("Forward transform: dt0=" + fourier.dt0 + ", df=" + fourier.resolution);
		double df = fourier.resolution;

		//Diagram for the X'formed sequence
		double[] f = new double[complexResult.length];
		String[] titles1 = new String[] { "Freq Sequence (Real)", "Freq Sequence (Imag)" };
		XYSeries freqDiagram[] = new XYSeries[titles1.length];
		for (int i = 0; i < freqDiagram.length; i++)
			freqDiagram[i] = new XYSeries(titles1[i]);

		for (int j = 0; j < complexResult.length; j++) {
			// The frequency axis uses the resolution stored by computeSpectrum.
			f[j] = j*df;
			freqDiagram[0].add(f[j], complexResult[j].real());
			freqDiagram[1].add(f[j], complexResult[j].imag());
		}
		
		EyePlotFrame.setPlotTitle("X'formed Sequence");
		EyePlotFrame.setXLabel("Frequency");
		EyePlotFrame.setYLabel("Spectrum");
		EyePlotFrame spectrumFrame;
		spectrumFrame = new EyePlotFrame(freqDiagram);
		spectrumFrame.setVisible(true);
		
		Fourier inverse = new Fourier(f, complexResult);
		// A span of 5.12 equals 1024*0.005, the length of the original sequence.
		double timeMax = 5.12;
		double[] result = inverse.inverseTransform(timeMax);
		// timeStep is read only after inverseTransform, which sets it.
		double dt = inverse.timeStep;
		System.out.println("Inverse transform: df0=" + inverse.freqStep + ", dt=" + inverse.timeStep);

		//Diagram for the Time Sequence
		diagram[1] = new XYSeries("Time Sequence (Derived)");

		for (int j = 0; j < result.length; j++) {
			diagram[1].add(j*dt, result[j]);
		}
		
		EyePlotFrame.setPlotTitle("Time Sequnces");
		EyePlotFrame.setXLabel("Time");
		EyePlotFrame.setYLabel("x(t)");
		EyePlotFrame eyeFrame;
		eyeFrame = new EyePlotFrame(diagram);
		eyeFrame.setVisible(true);
	}

}

package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.EvenOddFit;
import com.zaldavio.math.ArrayUtil;

/**
 * Resamples a complex trace given at the points x (in units of unitScale Hz).
 * The real part is taken as even and the imaginary part as odd in frequency,
 * so that the value at 0 Hz is real. sampleAt takes its frequency in Hz.
 */
public class ComplexResampler
{
	private EvenOddFit realFit;
	private EvenOddFit imagFit;

	public ComplexResampler(double[] x, Complex[] y, double unitScale)
	{
		double[] hz = new double[x.length];
		for (int i = 0; i < x.length; i++)
			hz[i] = x[i] * unitScale;
		realFit = new EvenOddFit(hz, ArrayUtil.getRealPart(y));
		imagFit = new EvenOddFit(hz, ArrayUtil.getImagPart(y));
	}

	// the trace at the frequency f, in Hz
	public Complex sampleAt(double f)
	{
		return new Complex(realFit.evenExtrapolate(f), imagFit.oddExtrapolate(f));
	}
}

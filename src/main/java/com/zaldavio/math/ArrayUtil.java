/*
 * Static helpers over double and Complex arrays: tail copies, splitting complex values into real
 * and imaginary arrays, and finding where the real part changes sign.
 */
package com.zaldavio.math;

import com.zaldavio.dsp.Complex;

public final class ArrayUtil
{
	// a[start..end]
	public static double[] subArray(double[] a, int start)
	{
		// If start equals the length, the result is empty; if start is beyond it, the size is
		// negative and the allocation throws NegativeArraySizeException.
		double[] sub = new double[a.length - start];
		System.arraycopy(a, start, sub, 0, sub.length);
		return sub;
	}

	public static Complex[] subArray(Complex[] a, int start)
	{
		Complex[] sub = new Complex[a.length - start];
		System.arraycopy(a, start, sub, 0, sub.length);
		return sub;
	}

	public static double[] getRealPart(Complex[] a)
	{
		double[] part = new double[a.length];
		for (int i = 0; i < a.length; i++)
			part[i] = a[i].real();
		return part;
	}

	public static double[] getImagPart(Complex[] a)
	{
		double[] part = new double[a.length];
		for (int i = 0; i < a.length; i++)
			part[i] = a[i].imag();
		return part;
	}

	// the index of the first sign change of the real part, -1 when there is none
	public static int getIdxZeroCrossing(Complex[] a)
	{
		// signum gives -1, 0 or 1, so stepping onto or off zero counts as a change. For real parts
		// 1, 0, -1 the result is 1.
		for (int i = 1; i < a.length; i++)
			if (Math.signum(a[i].real()) != Math.signum(a[i - 1].real()))
				return i;
		return -1;
	}
}

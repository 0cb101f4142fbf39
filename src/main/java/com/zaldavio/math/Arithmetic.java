package com.zaldavio.math;

public final class Arithmetic
{
	public static double log10(double x)
	{
		return Math.log10(x);
	}

	// sin(pi x) / (pi x), 1 at 0
	public static double sinc(double x)
	{
		if (x == 0.0)
			return 1.0;
		return Math.sin(Math.PI * x) / (Math.PI * x);
	}

	public static double factorial(int n)
	{
		double f = 1.0;
		for (int i = 2; i <= n; i++)
			f *= i;
		return f;
	}

	// the smallest power of two that is >= x
	public static int getPowerOf2(double x)
	{
		int n = 1;
		while (n < x)
			n <<= 1;
		return n;
	}
}

/*
 * combo returns a*A + b*B for a diagonal A by forming b*B and subtracting a diagonal whose entries
 * are -a times A's entries.
 */
package com.zaldavio.math;

import Jampack.Minus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

public final class Zaux
{
	// a * A + b * B
	public static Zmat combo(double a, Zdiagmat A, double b, Zmat B)
	{
		Zdiagmat minusAA = new Zdiagmat(A.n);
		for (int i = 0; i < A.n; i++)
			minusAA.put0(i, new Z().Times(-a, A.get0(i)));
		return Minus.o(Times.o(new Z(b), B), minusAA);
	}
}

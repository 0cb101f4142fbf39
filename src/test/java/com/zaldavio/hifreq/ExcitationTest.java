/*
 * Checks the excitation routine in two ways. Its main prints 199 lines whose err= value starts
 * below 1e-3 and ends above 0.5, and computeExcitation at 30 ps and 5 GHz must match the exact
 * form.
 */
package com.zaldavio.hifreq;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import com.zaldavio.dsp.Complex;
import org.junit.Test;

public class ExcitationTest {
	@Test public void mainComparesTheSmallArgumentFormWithTheExactOne() throws Exception {
		String[] lines = RunMain.inProcess(Excitation.class).split("\n");
		assertEquals(199, lines.length);
		double first = Double.parseDouble(lines[0].substring(lines[0].indexOf("err=") + 4));
		double last = Double.parseDouble(lines[198].substring(lines[198].indexOf("err=") + 4));
		assertTrue(first < 1e-3 && last > 0.5);
		// the exact excitation: 2 e^{-jx} / (j w) + (1 - e^{-jx}) / (w x), x = w t
		double w = 2 * Math.PI * 5e9, x = w * 30e-12;
		Complex y = Excitation.computeExcitation(30e-12, 5e9);
		// With e^{-jx} = cos x - j sin x, the first term's real part is -2 sin x / w and the
		// second's is (1 - cos x) / (w x).
		assertEquals(-2 * Math.sin(x) / w + (1 - Math.cos(x)) / (w * x), y.real(), 1e-20);
		assertEquals(-2 * Math.cos(x) / w + Math.sin(x) / (w * x), y.imag(), 1e-20);
	}
}

package com.zaldavio.dsp;

import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class DspMainsTest {
	static final Pattern NUM = Pattern.compile("-?\\d+\\.?\\d*(E-?\\d+)?");

	/** The complex numbers printed as "(re + jim)" after the given heading. */
	static List<double[]> complexAfter(String out, String heading) {
		List<double[]> z = new ArrayList<double[]>();
		Matcher m = Pattern.compile("\\((-?[\\d.E-]+) ([+-]) j([\\d.E-]+)\\)").matcher(out.substring(out.indexOf(heading)));
		while (m.find())
			z.add(new double[] {Double.parseDouble(m.group(1)), (m.group(2).equals("-") ? -1 : 1) * Double.parseDouble(m.group(3))});
		return z;
	}

	@Test public void testDftMatchesTheAnalyticSumAndRestoresItsInput() throws Exception {
		String out = RunMain.inProcess(TestDFT.class);
		List<double[]> fwd = complexAfter(out, "Forward transform");
		List<double[]> back = complexAfter(out, "Backward transform");
		assertEquals(45.0, fwd.get(0)[0], 1e-9);
		for (int k = 1; k < 10; k++) {   // sum n w^n = -N / (1 - w), w = exp(-2 pi j k / N)
			double a = -2 * Math.PI * k / 10, dr = 1 - Math.cos(a), di = -Math.sin(a), d = dr * dr + di * di;
			assertEquals(-10 * dr / d, fwd.get(k)[0], 1e-9);
			assertEquals(10 * di / d, fwd.get(k)[1], 1e-9);
		}
		for (int n = 0; n < 10; n++) {
			assertEquals(n, back.get(n)[0], 1e-9);
			assertEquals(0, back.get(n)[1], 1e-9);
		}
	}

	@Test public void complexVectorNormsAgreeWithTheSamples() throws Exception {
		String out = RunMain.inProcess(ComplexVectorNorm.class);
		double sum = 0, l1 = 0, inf = 0;
		for (double[] z : complexAfter(out, "X1")) {
			double a = Math.hypot(z[0], z[1]);
			sum += a * a; l1 += a; inf = Math.max(inf, a);
		}
		assertEquals(Math.sqrt(sum), value(out, "L2Norm = "), 1e-9);
		assertEquals(l1, value(out, "L1Norm = "), 1e-9);
		assertEquals(inf, value(out, "infNorm = "), 1e-9);
	}

	static double value(String out, String key) {
		Matcher m = NUM.matcher(out.substring(out.indexOf(key) + key.length()));
		m.find();
		return Double.parseDouble(m.group());
	}
}

package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

/** Writes small Touchstone files: one line per frequency, pairs in the given format. */
public final class Networks {

	/** params[p][f]: parameter p (row-major) at frequency f; written in Touchstone order. */
	public static File write(File file, String unit, String type, String format, double[] freqs, Complex[][] params) throws Exception {
		PrintWriter w = new PrintWriter(file);
		w.println("! test data");
		// The option line; the reference resistance is always 50 ohm.
		w.println("# " + unit + " " + type + " " + format + " R 50");
		for (int f = 0; f < freqs.length; f++) {
			// Locale.ROOT keeps the decimal point whatever the default locale.
			StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%.6g", freqs[f]));
			for (int q = 0; q < params.length; q++) {
				// For four rows q maps 0, 1, 2, 3 to 0, 2, 1, 3, swapping S12 and S21; other sizes
				// go in row order.
				Complex z = params[params.length == 4 ? q % 2 * 2 + q / 2 : q][f];   // a 2-port as S11 S21 S12 S22
				// DB is 20 log10 of the magnitude; MA and DB angles are in degrees.
				double a = format.equals("RI") ? z.real() : format.equals("MA") ? z.abs() : 20 * Math.log10(z.abs());
				double b = format.equals("RI") ? z.imag() : Math.toDegrees(z.arg());
				line.append(String.format(Locale.ROOT, " %.12g %.12g", a, b));
			}
			w.println(line);
		}
		w.close();
		return file;
	}

	/** A network of n ports whose S(i,j) at frequency index f is (i + 1)/10 + j (j + 1)/100 + f/1000. */
	static Complex[][] pattern(int ports, int freqs) {
		// Row-major at index i * ports + j; for example S(2,1) at f = 3 is 0.203 + 0.01j.
		Complex[][] s = new Complex[ports * ports][freqs];
		for (int i = 0; i < ports; i++)
			for (int j = 0; j < ports; j++)
				for (int f = 0; f < freqs; f++)
					s[i * ports + j][f] = new Complex((i + 1) / 10.0 + f / 1000.0, (j + 1) / 100.0);
		return s;
	}

	static void assertClose(Complex expected, Complex actual, double tol) {
		// The real and imaginary parts are each held to the tolerance on their own.
		org.junit.Assert.assertEquals("re", expected.real(), actual.real(), tol);
		org.junit.Assert.assertEquals("im", expected.imag(), actual.imag(), tol);
	}
}

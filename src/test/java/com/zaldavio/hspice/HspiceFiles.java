/*
 * Builds HSPICE-style result files for the hspice tests. It first assembles a header text: four
 * counts, fixed-width padded fields, one type code per signal, the signal names, an optional sweep
 * name and a closing marker. In ASCII mode the header and each page are written as lines of text.
 * Otherwise the header and each page become binary blocks framed by integer length fields, in the
 * chosen byte order. Every page ends with the value 1e30.
 */
package com.zaldavio.hspice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/** Writes small HSPICE result files in the layout HSimData, HeaderInfo and DataPage read. */
public final class HspiceFiles {

	/** types: one per signal (1 = complex in AC data); pages: one row-major block per page, sweep value first when sweep != null. */
	public static File write(File file, String mode, int[] types, String[] names, String sweep, float[][] pages) throws IOException {
		boolean ascii = mode.equals("ascii");
		StringBuilder h = new StringBuilder();
		// Signal count, 0, 1 when swept or else 0, and 0, each four characters wide.
		h.append(String.format("%4d%4d%4d%4d", types.length, 0, sweep == null ? 0 : 1, 0));
		h.append(pad("9601", 8)).append(pad("* test", 64)).append(pad("01/02/2026", 16));
		// Only ASCII files break the header into lines.
		if (ascii) h.append('\n');
		h.append(pad("10:00:00", 8)).append(pad("Copyright test", 72));
		if (ascii) h.append('\n');
		// The number of sweep samples equals the number of pages when swept, and 0 otherwise.
		h.append(String.format("%4d", sweep == null ? 0 : pages.length)).append(pad("", 76));
		for (int t : types) h.append(pad("" + t, 8));
		for (String n : names) h.append(n).append(' ');
		if (sweep != null) h.append(sweep).append(' ');
		h.append("$&%#    ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (ascii) {
			out.write((h + "    \n").getBytes("ISO-8859-1"));
			for (float[] page : pages) {
				StringBuilder d = new StringBuilder();
				for (int i = 0; i < page.length; i++) {
					d.append(String.format(Locale.ROOT, "%11.4E", page[i]));
					// Seven 11-character values per line.
					if (i % 7 == 6) d.append('\n');
				}
				// Each page ends with the same end value the binary branch writes as 1e30f.
				out.write((d + "0.10000E+31\n").getBytes("ISO-8859-1"));
			}
		} else {
			ByteOrder order = mode.equals("big") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
			byte[] text = h.toString().getBytes("ISO-8859-1");
			// The buffer leaves room for 10000 values per page; only the part up to position() is
			// written out.
			ByteBuffer b = ByteBuffer.allocate(40 + text.length + 4 * pages.length * 10000).order(order);
			// The header block: ints 4, length, 4, length, then the text and a trailing length.
			b.putInt(4).putInt(text.length).putInt(4).putInt(text.length).put(text).putInt(text.length);
			for (float[] page : pages) {
				// A page block: 4, the value count plus one, 4 and the byte length including the
				// end value, which is repeated after the data.
				b.putInt(4).putInt(page.length + 1).putInt(4).putInt(4 * page.length + 4);
				for (float v : page) b.putFloat(v);
				b.putFloat(1e30f).putInt(4 * page.length + 4);
			}
			out.write(b.array(), 0, b.position());
		}
		FileOutputStream f = new FileOutputStream(file);
		out.writeTo(f);
		f.close();
		return file;
	}

	private static String pad(String s, int n) {
		return String.format("%-" + n + "s", s);
	}
}

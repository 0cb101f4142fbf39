package com.zaldavio.util;

/**
 * 8b/10b coding of data characters (D.x.y). A byte HGFEDCBA is sent as the
 * ten bits abcdei fghj: EDCBA (x) through the 5b/6b table, HGF (y) through the
 * 3b/4b table, each sub-block chosen by the running disparity. A new Codeword
 * starts at RD-.
 */
public final class Codeword
{
	// abcdei for RD- and RD+, indexed by x
	private static final int[][] SIX = {
		{0x27, 0x18}, {0x1D, 0x22}, {0x2D, 0x12}, {0x31, 0x31}, {0x35, 0x0A}, {0x29, 0x29},
		{0x19, 0x19}, {0x38, 0x07}, {0x39, 0x06}, {0x25, 0x25}, {0x15, 0x15}, {0x34, 0x34},
		{0x0D, 0x0D}, {0x2C, 0x2C}, {0x1C, 0x1C}, {0x17, 0x28}, {0x1B, 0x24}, {0x23, 0x23},
		{0x13, 0x13}, {0x32, 0x32}, {0x0B, 0x0B}, {0x2A, 0x2A}, {0x1A, 0x1A}, {0x3A, 0x05},
		{0x33, 0x0C}, {0x26, 0x26}, {0x16, 0x16}, {0x36, 0x09}, {0x0E, 0x0E}, {0x2E, 0x11},
		{0x1E, 0x21}, {0x2B, 0x14}};

	// fghj for RD- and RD+, indexed by y; index 8 is the alternate A7
	private static final int[][] FOUR = {
		{0xB, 0x4}, {0x9, 0x9}, {0x5, 0x5}, {0xC, 0x3}, {0xD, 0x2}, {0xA, 0xA}, {0x6, 0x6},
		{0xE, 0x1}, {0x7, 0x8}};

	// true while the running disparity is positive
	private boolean positive = false;

	public Codeword()
	{}

	// the bytes of a hex pattern; blanks are ignored
	public static byte[] parsePattern(String hex)
	{
		String digits = hex.replaceAll("\\s", "");
		if (digits.length() % 2 != 0)
			throw new NumberFormatException("odd number of hex digits: \"" + digits + "\"");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static String formatPattern(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			sb.append((i > 0 ? " " : "") + String.format("%02X", bytes[i] & 0xFF));
		return sb.toString();
	}

	// each codeword as its ten bits abcdeifghj, separated by a blank
	public static String formatCodeword(int[] codewords)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < codewords.length; i++)
		{
			String bits = Integer.toBinaryString(codewords[i] | 0x400).substring(1);
			sb.append((i > 0 ? " " : "") + bits);
		}
		return sb.toString();
	}

	public static int[] parseCodeword(String text)
	{
		String[] words = text.trim().split("\\s+");
		int[] codewords = new int[words.length];
		for (int i = 0; i < words.length; i++)
			codewords[i] = Integer.parseInt(words[i], 2);
		return codewords;
	}

	// encodes the bytes, carrying the running disparity from one to the next
	public int[] transform(byte[] bytes)
	{
		int[] codewords = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			int x = bytes[i] & 0x1F, y = (bytes[i] >> 5) & 0x7;
			int six = SIX[x][positive ? 1 : 0];
			updateDisparity(six, 6);
			if (y == 7 && (positive ? (x == 11 || x == 13 || x == 14) : (x == 17 || x == 18 || x == 20)))
				y = 8;
			int four = FOUR[y][positive ? 1 : 0];
			updateDisparity(four, 4);
			codewords[i] = (six << 4) | four;
		}
		return codewords;
	}

	// decodes the codewords back to bytes
	public byte[] transform(int[] codewords)
	{
		byte[] bytes = new byte[codewords.length];
		for (int i = 0; i < codewords.length; i++)
		{
			int x = find(SIX, codewords[i] >> 4), y = Math.min(find(FOUR, codewords[i] & 0xF), 7);
			if (x < 0 || y < 0)
				throw new IllegalArgumentException("Not a data codeword: " + formatCodeword(new int[] {codewords[i]}));
			bytes[i] = (byte) ((y << 5) | x);
		}
		return bytes;
	}

	private static int find(int[][] table, int code)
	{
		for (int i = 0; i < table.length; i++)
			if (table[i][0] == code || table[i][1] == code)
				return i;
		return -1;
	}

	// an unbalanced sub-block flips the running disparity
	private void updateDisparity(int code, int bits)
	{
		if (2 * Integer.bitCount(code) != bits)
			positive = !positive;
	}
}

package com.zaldavio.util;

import java.nio.charset.StandardCharsets;

public final class ConvertType
{
	// the bytes as ISO-8859-1 text, untrimmed
	public static String bytesToString(byte[] b, int offset, int length)
	{
		return new String(b, offset, length, StandardCharsets.ISO_8859_1);
	}
}

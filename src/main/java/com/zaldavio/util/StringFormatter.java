package com.zaldavio.util;

public final class StringFormatter
{
	// printf %s formatting of one string
	public static String format(String fmt, String s)
	{
		return String.format(fmt, s);
	}
}

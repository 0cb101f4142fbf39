package com.zaldavio.util;

import java.util.Locale;

public final class DoubleFormatter
{
	private String format;

	// format is a C printf specification, such as "%10.7f"
	public DoubleFormatter(String printfFormat)
	{
		format = printfFormat;
	}

	// always with '.' as the decimal point
	public String format(double value)
	{
		return String.format(Locale.ROOT, format, value);
	}
}

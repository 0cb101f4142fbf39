package com.zaldavio.util;

final class FormatSpec
{
	// whether the format specification has been found
	boolean specFound = false;
	
	// -1 specifies that the length has not been found yet
	int fieldLength = -1;
	int decimals = -1;
	
	boolean alignLeft = false;
	boolean padZero = false;
	boolean plusSign = false;

	// whether the value should be treated as a long value.
	boolean asLong = false;
	
	// conversion specifier
	char convChar = ' ';
	char fillChar;
	
	StringBuffer prefix = new StringBuffer ("");
	StringBuffer suffix = new StringBuffer ("");

	public FormatSpec()
	{}

	@Override
	final public String toString()
	{
		String fmtstr = "";

		fmtstr += "specfound........: " + this.specFound + "\n";
		fmtstr += "fieldlen.........: " + this.fieldLength + "\n";
		fmtstr += "decimals.........: " + this.decimals + "\n";
		fmtstr += "alignleft........: " + this.alignLeft + "\n";
		fmtstr += "padzero..........: " + this.padZero + "\n";
		fmtstr += "plussign.........: " + this.plusSign + "\n";
		fmtstr += "aslong...........: " + this.asLong + "\n";
		fmtstr += "convchar.........: " + this.convChar + "\n";
		fmtstr += "prefix...........: " + this.prefix + "\n";
		fmtstr += "suffix...........: " + this.suffix + "\n";
		
		return fmtstr;
	}
}

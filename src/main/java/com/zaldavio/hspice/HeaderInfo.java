package com.zaldavio.hspice;

import java.util.StringTokenizer;

public class HeaderInfo {
	int headerSize;
	int autoSignalCount; // 4 byte
	int probedSignalCount; // 4 byte
	int sweepNameCount;  // 4 byte
	int highCount;  // 4 byte
	int sweepSampleCount; // 4 byte
	
	private int signalCount;  //total count of signals:  signalCount = count_auto+count_include+count_high
	String version; // 8 bytes
	String title;  //64 bytes
	String date; // 16 bytes
	String timeStamp; // 8 bytes
	String copyright; // 72 bytes
	String other; // 76 bytes
	
	private int[] signalTypes;// one per signal
	
	//names include sweep var name: if any
	String[] signalNames; //length = signalCount;
	String sweepVarName = null;
	
	//column position info can be computed after parsing
	
	int columnCount; //number of columns in each data page
	int[] columnStarts;
	boolean[] complexFlags;
	boolean hasComplex;

	/**
	 * Ns = Na + Np + nhigh, excluding sweep names. The result is cached for parseSignalNames and
	 * computeColumnLayout, so call this first. Example: Na 3, Np 2, nhigh 0 gives Ns 5.
	 */
	public final int computeSignalCount() {
		signalCount = autoSignalCount + probedSignalCount+highCount;
		return signalCount;
	}
	
	/**
	 * Splits on whitespace and needs at least Ns + Nsn tokens; otherwise it returns and
	 * signalNames keeps its previous value. The first Ns tokens are signal names. When Nsn > 0 the
	 * next token is the sweep name, and any further tokens are ignored.
	 */
	public final void parseSignalNames(String nameStr){
		StringTokenizer st = new StringTokenizer(nameStr);
		if (st.countTokens()<(signalCount+sweepNameCount)){
			System.out.println("Ns="+signalCount+", Nsn="+sweepNameCount
					+", token count: "+st.countTokens() );
			System.out.println("variable names don't add up!");
			return;
		} 
		
		System.out.println("Parsing variable names.");
		signalNames = new String[signalCount];
		for (int i=0; i<signalCount; i++){
			signalNames[i] = st.nextToken();
		}
		
		if (sweepNameCount>0){
			sweepVarName = st.nextToken();
		} 
	}
	
	/**
	 * Keeps its own copy, so later changes to the caller's array do not show here.
	 */
	public final void setSignalTypes( int[] types) {
		signalTypes = new int[types.length];
		for( int i=0; i< types.length; i++) {
			signalTypes[i] = types[i];
		}
	}
	
	//complexFlags stores the tags indicating if a variable is complex or not.  
	//complex variables take two columns: real and imaginary part
	public final void computeColumnLayout() {
		columnStarts = new int[signalCount];
		complexFlags = new boolean[signalCount];
				
		hasComplex = false;
		if (signalNames[0].toUpperCase().equals("HERTZ")) {//AC simulation:
			// check for imag var occurrences
			columnCount = 0;
			for (int i = 0; i < signalCount; i++) {
				columnStarts[i] = columnCount;
				if (signalTypes[i] == 1 || signalTypes[i] == 8) { // complex value
					columnCount += 2;
					complexFlags[i] = true;
					hasComplex = true;
				} else {
					columnCount++;
					complexFlags[i] = false;
				}
			}
		} else {// all variables are real: one column each
			// Outside AC every signal takes one column, whatever its type.
			columnCount = signalCount;
			for (int i = 0; i < signalCount; i++) {
				columnStarts[i] = i;
				complexFlags[i] = false;
			}
		}		
	}
	
	
	/**
	 * Needs signalTypes and signalNames set, with at least as many names as types.
	 */
	public final String describe(){
		StringBuffer sb = new StringBuffer();
		sb.append("************************************************************************\n");
		sb.append("size: "+headerSize+" bytes\n");
		sb.append("Number of automatically included signals, Na = "+autoSignalCount+"\n");
		sb.append("Number of probed signals, Np = "+probedSignalCount+"\n");
		sb.append("Number of sweep variable names, Nsn = "+sweepNameCount+"\n");
		sb.append("Nh = "+highCount+"\n");
		sb.append("Number of sweep samples, Nsv = "+sweepSampleCount+"\n");
		sb.append("Total number of signals, Ns = "+signalCount+"\n");
		sb.append("Version: "+version+"\n");
		sb.append("Title: "+title+"\n");
		sb.append("Date: "+date+"\n");
		sb.append("Time stamp: "+timeStamp+"\n");
		sb.append("Copyright: "+copyright+"\n");
		sb.append("Other: "+other+"\n");
		sb.append("Variable types:\n");
		for( int i=0; i< signalTypes.length; i++ ){
			sb.append(i+": "+signalNames[i]+": "+signalTypes[i]+"\n");
		}
		if (sweepNameCount>0){
			sb.append( "The sweep variable name, svName: "+sweepVarName+"\n");
		} 
		sb.append("************************************************************************\n");
		return sb.toString();
	}

	
	public static void main(String[] args) {
		

	}

}

/*
 * Reads a one-port tabular network file and writes a two-port Touchstone file: row 0 holds a copy
 * of the input's single parameter at each frequency, and the other three rows are zero.
 * Frequencies, parameter type, reference impedance and frequency unit are passed through
 * unchanged.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

/** Construct a 2-port data file from a one-port data file: S11 is copied,
 * all other parameters are set to zero.
 */
public class DataItem2PortFrom1Port {
    public static void main(String[] args) {
	String fname="";
	String outfname="";
	String fmt="MA";
	if (args==null || args.length==0) {
	    System.out.println("This program takes at least one parameters: ");
	    System.out.println("  <fileName> {RI,MA,DB} <outFileName>");
	    System.exit(1);
	}
	if (args.length > 0) {
	    fname = args[0];
	    // This default output name is used unless a third argument overrides it.
	    outfname = StringUtil.removeExtension(fname)+".s2p";
	}
	if (args.length >=2) {
	    fmt = args[1];
	}
	if (args.length >=3) {
	    outfname = args[2];
	}
        
	TouchstoneNetwork ts0=new TouchstoneNetwork();
	ts0.readTabular(fname,fmt);
        
	// Exits here, before any row indexing, if the input is not one-port.
	if (ts0.portCount != 1) {
	    System.out.println("This is not a one-port data file");
	    System.exit(1);
	}
        
	int numFreq=ts0.sParams[0].length;
	// Row 0 holds the copied input values; rows 1 to 3 are filled with zero values.
	Complex[][] sParams=new Complex[4][numFreq];
	for (int i=0; i<numFreq; i++) {
	    sParams[0][i]=new Complex(ts0.sParams[0][i]);
	    sParams[1][i]=new Complex();
	    sParams[2][i]=new Complex();
	    sParams[3][i]=new Complex();
	}
        
	TouchstoneNetwork ts2=new TouchstoneNetwork(ts0.frequencies,ts0
		.paramType,sParams,ts0.referenceImpedance,ts0
		.frequencyUnit);
	// The output is written in MA format even when the input was read as RI or DB.
	ts2.writeFile("S2P",outfname,"MA");
    }
}

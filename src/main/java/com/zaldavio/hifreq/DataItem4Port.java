package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

/** Process the S-parameters of a {@link TouchstoneNetwork 4-port network}.
 *
 * <p>In mode 'm' the parameters are first averaged over the port sequence
 * given by the user (e.g. "1324"), so that S11=S22=S33=S44 and the
 * coupling terms of each port pair become equal; the result is then
 * converted from normal mode to mixed mode, with the first two rows/columns
 * holding the differential terms (v1-v3, v2-v4) and the last two the
 * common terms (v1+v3, v2+v4).
 *
 * <p>In mode 'n' the parameters are converted from mixed mode back to
 * normal mode.
 */
public class DataItem4Port 
extends TouchstoneNetwork  // touchstone group or citi record
{
    /**
     * Zero-based port sequence shared by main and averageOverPorts. Each digit of the second
     * argument has one subtracted, so "1324" becomes {0,2,1,3}.
     */
    private static int []perm={0,1,2,3};
    /**
     * Rows 0 and 1 form the differential terms (v1-v3, v2-v4), and rows 2 and 3 the common terms
     * (v1+v3, v2+v4). normalizedModeMatrix is its exact inverse, equal to the transpose divided by
     * 2.
     */
    private double[][] modeMatrix = {{1,0,-1,0},{0,1,0,-1},
	    {1,0,1,0},{0,1,0,1}};
    private double[][] normalizedModeMatrix = {{.5,0,.5,0},{0,.5,0,.5},
	    {-.5,0,.5,0},{0,-.5,0,.5}};

    public DataItem4Port() {
	portCount = 4;
    }
    public static void main(String[] args) {
	String inFile="input.s4p";
	String outFile="output.s4p";
	char action='m';   // to mixed mode - default. put 'n' for normal
	if (args.length==0) {
	    System.out.println("To use this program: ");
	    System.out.println("   java com.zaldavio.hifreq.DataItem4Port ");
	    System.out.println(
			       "        <in_file> {1234,1324...} {m,n} <out_file> ");
	    System.exit(1);
	} 
	if (args.length>0) {
	    inFile=args[0];
	}
	if (args.length>=2) {
	    String opin=args[1];
	    if (opin.length()!=4) {
		System.out.println(
				   "illegal permutation indices. Use, e.g., \"1324\"");
		System.exit(1);
	    }
	    try {
		for (int i=0; i<4; i++) { 
		    perm[i]=(Integer.parseInt(String.valueOf(opin.charAt(i)))-1);
		}
	    }
	    catch (Exception ff) {
		System.out.println("Error in parsing indices: "+ff.toString()); 
		System.exit(1);
	    }
	}
	if ( args.length>=3 ) {
	    // Only the first character is checked, so "mixed" counts as 'm'.
	    if ( (action=args[2].charAt(0))!='m' && action!='n' ) {
		System.out.println("Illegal action acronym. Use 'm' or 'n'");
		System.exit(1);
	    }
	}
	if (args.length>=4) {
	    outFile=args[3];
	}
	
	if (args.length>=5) {
	    // set the lines format of .s2p/s4p Touchstone file
	    try {
		// This sets the static line layout for every later TouchstoneNetwork write. A bad value is
		// only reported, and the previous setting stays.
		int portsPerLine = Integer.valueOf(args[4]).intValue();
		TouchstoneNetwork.portsPerLine = portsPerLine;
	    } catch( Exception e) {
		System.out.println("Invalid number per line value: "+e.toString());
	    }
	}
	DataItem4Port d2p=new DataItem4Port();
	// An extension starting with s, S, t or T is read as Touchstone; any other is read as a CITI
	// file.
	if (StringUtil.getExtension(inFile).startsWith("s") ||
	    StringUtil.getExtension(inFile).startsWith("S") || 
	    StringUtil.getExtension(inFile).startsWith("t") ||
	    StringUtil.getExtension(inFile).startsWith("T"))
	    d2p.readTouchstone(inFile);
	else
	    d2p.readCitiFile(inFile);
	if (action=='m') {   // first case: to mixed mode
	    // Averaging works on normal-mode entries through perm, so it has to run before the mode
	    // conversion.
	    d2p.averageOverPorts();
	    d2p.normalToMixed();
	}
	else {   // second case - to normal mode
	    d2p.mixedToNormal();
	}
	d2p.writeFile("S4P",outFile,"MA");
    }
    /**
     * Returns (a+b+c+d)/4.
     */
    private static Complex average(Complex a, Complex b, Complex c, 
				   Complex d) {
	Complex res, four;
	res = new Complex();
	four = new Complex(4.0);
	res = (res.add(a)).add(b).add(c).add(d);
	return(res.divide(four));
    }
    /** Average the S-parameters over the user's port sequence.
     */
    private void averageOverPorts() {
	Complex[][] tmpin = new Complex[4][4];
	Complex[][] tmpout = new Complex[4][4];
	// sParams holds entry (m,n) at row m*4+n, one column per frequency. Each frequency is
	// processed on its own.
	for (int j=0; j<frequencies.length; j++) {
	    // load into local matrix
	    for(int m=0; m<4; m++) {
		for(int n=0; n<4; n++)
			tmpin[m][n] = new Complex(sParams[(m<<2)+n][j]);
	    }
	    // S11, S22, S33 and S44
	    Complex tS = average(tmpin[perm[0]][perm[0]], 
				 tmpin[perm[1]][perm[1]], 
				 tmpin[perm[2]][perm[2]], 
				 tmpin[perm[3]][perm[3]]);
	    tmpout[0][0]=new Complex(tS);
	    tmpout[1][1]=new Complex(tS);
	    tmpout[2][2]=new Complex(tS);
	    tmpout[3][3]=new Complex(tS);
	    tS = average(tmpin[perm[0]][perm[1]], tmpin[perm[1]][perm[0]], 
			 tmpin[perm[2]][perm[3]], tmpin[perm[3]][perm[2]]);
	    tmpout[0][1]=new Complex(tS);
	    tmpout[1][0]=new Complex(tS);
	    tmpout[2][3]=new Complex(tS);
	    tmpout[3][2]=new Complex(tS);
	    tS = average(tmpin[perm[0]][perm[2]], tmpin[perm[2]][perm[0]],
			 tmpin[perm[1]][perm[3]], tmpin[perm[3]][perm[1]]);
	    tmpout[0][2]=new Complex(tS);
	    tmpout[2][0]=new Complex(tS);
	    tmpout[1][3]=new Complex(tS);
	    tmpout[3][1]=new Complex(tS);
	    tS = average(tmpin[perm[0]][perm[3]], tmpin[perm[3]][perm[0]], 
			 tmpin[perm[1]][perm[2]], tmpin[perm[2]][perm[1]]);
	    tmpout[0][3]=new Complex(tS);
	    tmpout[3][0]=new Complex(tS);
	    tmpout[1][2]=new Complex(tS);
	    tmpout[2][1]=new Complex(tS);
	    // tmpout is copied back only after all 16 averages are done, so no average reads an entry
	    // already overwritten.
	    for(int m=0; m<4; m++) {
		for(int n=0; n<4; n++)
		    sParams[(m<<2)+n][j] = new Complex(tmpout[m][n]);
	    }
	}
    }
    
    /** Convert from normal mode to mixed mode.
     */
    private void normalToMixed() {
	Complex[][] tmpin = new Complex[4][4];
	Complex[][] tmpout = new Complex[4][4];
	Complex tS = new Complex();
	Complex tM = new Complex();
	Complex tN = new Complex();
	
	for (int j=0; j<frequencies.length; j++) {
	    // load into local matrix
	    for(int m=0; m<4; m++) {
		for (int n=0; n<4; n++)
		    tmpin[m][n] = new Complex(sParams[(m<<2)+n][j]);
	    }
	    // Computes modeMatrix * S * normalizedModeMatrix for each entry. The input is copied into
	    // tmpin first because sParams is overwritten afterwards.
	    for (int m=0; m<4; m++) {
		for (int n=0; n<4; n++) {
		    tS = new Complex(0.0);
		    for (int p=0; p<4; p++) {
			for (int q=0; q<4; q++) {
			    tM = new Complex(modeMatrix[m][q]);
			    tN = new Complex(normalizedModeMatrix[p][n]);
			    tS = tS.add((tM.multiply(tmpin[q][p])).multiply(tN));
			}
		    }
		    tmpout[m][n] = new Complex(tS);
		}
	    }
	    for (int m=0; m<4; m++) {
		for (int n=0; n<4; n++)
		    sParams[(m<<2)+n][j] = new Complex(tmpout[m][n]);
	    }
	}
    }
	
    /** Convert from mixed mode to normal mode.
     */
    private void mixedToNormal() {
	Complex[][] tmpin = new Complex[4][4];
	Complex[][] tmpout = new Complex[4][4];
	Complex tS = new Complex();
	Complex tM = new Complex();
	Complex tN = new Complex();
	
	for (int j=0; j<frequencies.length; j++) {
	    // load into local matrix
	    for(int m=0; m<4; m++) {
		for (int n=0; n<4; n++)
		    tmpin[m][n] = new Complex(sParams[(m<<2)+n][j]);
	    }
	    // Computes normalizedModeMatrix * S * modeMatrix, which undoes normalToMixed.
	    for (int m=0; m<4; m++) {
		for (int n=0; n<4; n++) {
		    tS = new Complex(0.0);
		    for (int p=0; p<4; p++) {
			for (int q=0; q<4; q++) {
			    tM = new Complex(normalizedModeMatrix[m][q]);
			    tN = new Complex(modeMatrix[p][n]);
			    tS = tS.add((tM.multiply(tmpin[q][p])).multiply(tN));
			}
		    }
		    tmpout[m][n] = new Complex(tS);
		}
	    }
	    for (int m=0; m<4; m++) {
		for (int n=0; n<4; n++)
		    sParams[(m<<2)+n][j] = new Complex(tmpout[m][n]);
	    }
	}
    }
}

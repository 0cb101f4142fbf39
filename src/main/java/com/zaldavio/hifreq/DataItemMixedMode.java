package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

import java.io.File;
import java.util.StringTokenizer;

/** Convert the S-parameters of a 2N-port {@link TouchstoneNetwork network}
 * between normal mode and mixed mode. The user gives the differential pairs
 * as comma-separated port indices, e.g. "1,3,2,4" for vd1=v1-v3, vd2=v2-v4.
 *
 * <p>In the mixed mode result the first N rows/columns hold the
 * differential terms (v+ - v-) and the last N rows/columns the common
 * terms (v+ + v-).
 *
 * <p>With "-all" every file of a directory is converted and written to a
 * file whose name is modified by "_mx".
 */
public class DataItemMixedMode 
extends TouchstoneNetwork  // touchstone group or citi record
{
    /**
     * Static state shared by main, buildMixingMatrices and both conversions. The indices must be
     * parsed before buildMixingMatrices runs.
     */
    private static int pairCount = 2;  // by default it's 2 pairs
    private static   int []positiveIndices={0,1};  // by default vd1=v1-v3,
    private static   int []negativeIndices={2,3};  // vd2=v2-v4
    private static   double[][] mixingMatrix = null;
    private static   double[][] inverseMixingMatrix;
      
    /**
     * The fields stay empty until readTouchstone or readCitiFile fills them.
     */
    public DataItemMixedMode() {
	super();
	portCount = 0;
	sParams = null;
	yParams = null;
	zParams=null;
	frequencies = null;
	frequencyUnit = "HZ";
	referenceImpedance=50.0;
    }
    public static void main(String[] args) {
	String inFile="input.s4p";
	String outFile="output.s4p";
	char action='m';   // to mixed mode - default. put 'n' for normal
	boolean multiFiles = false;  // false for a single file
	String dirName = ".";
	if (args.length==0) {
	    System.out.println("This program allows arguments: ");
	    System.out.println("   <in_file> <comma_separated_indices> {m,n} <out_file> ");  
	    System.out.println("where");
	    System.out.println("<in_file> is the input file name");
	    System.out.println("<out_file> is the output file name");
	    System.out.println("<comma_separated_indices> specify the port indices fordiff pairs ");
	    System.out.println("    e.g., 1,3,2,4 for 4-port means vd1=v1-v3, vd2=v2-v4");
	    System.out.println("{m,n}: conversion mode.");
	    System.out.println("    m used for generating mixed mode, n used for mixed-to-normal conversion");
	    System.out.println("Alternative arguments for batch mode");
	    System.out.println("   -all <dir_name> <comma_separated_indices> {m,n}");
	    System.out.println("where");
	    System.out.println("<dir_name> is the name of the directory containing similar 2N port S-parameter files");
	    System.out.println("The resultant files will have the names modified by \"_mx\"");
	    System.exit(0);
	}
	// check the keyword "all"
	if (args[0].equals("-all") ) {
	    multiFiles = true;
	    dirName = args[1];
	    System.out.println("Batch processing files in " + dirName);
	    if (args.length>=3) {	
		String opin=args[2];
		if ( opin==null || opin.length()==0) {
		    System.out.println(
		       "Zero number of indices. Use, e.g., \"1,3,2,4\"");
		    System.exit(1);
		}
		try {
		    StringTokenizer st1=new StringTokenizer(opin,",");
		    // Two tokens make one pair, and an odd trailing token is ignored. "1,3,2,4" gives
		    // pairCount 2, positiveIndices {0,1} and negativeIndices {2,3}.
		    pairCount = st1.countTokens() / 2;
		    positiveIndices = new int [pairCount];
		    negativeIndices = new int [pairCount];
		    System.out.println("User has specified that");
		    for (int i=0; i<pairCount; i++) { 
			positiveIndices[i]=(Integer.parseInt(st1.nextToken())-1);
			negativeIndices[i]=(Integer.parseInt(st1.nextToken())-1);
			System.out.println("    Vd[" +(i+1) + "] = v"+ 
			    (positiveIndices[i]+1) + "- v" + (negativeIndices[i]+1) );
		    }
		}
		catch (Exception ff) {
		    System.out.println("Error in parsing indices: "+ff.toString()); 
		    System.exit(1);
		}
	    }
	    if ( args.length>=4 ) {
		// Only the first character is checked.
		if ( (action=args[3].charAt(0))!='m' && action!='n' ) {
		    System.out.println("Illegal action acronym. Use 'm' or 'n'");
		    System.exit(1);
		}
	    }
	
	} // end of if(args[0].equals("-all"))
	
	
	if (!multiFiles) {
	    if (args.length>0) {
		inFile=args[0];
	    }
	    if (args.length>=2) {
		String opin=args[1];
		if ( opin==null || opin.length()==0) {
		    System.out.println(
		       "Zero number of indices. Use, e.g., \"1,3,2,4\"");
		    System.exit(1);
		}
		try {
		    StringTokenizer st1=new StringTokenizer(opin,",");
		    pairCount = st1.countTokens() / 2;
		    positiveIndices = new int [pairCount];
		    negativeIndices = new int [pairCount];
		    System.out.println("User has specified that");
		    for (int i=0; i<pairCount; i++) { 
			positiveIndices[i]=(Integer.parseInt(st1.nextToken())-1);
			negativeIndices[i]=(Integer.parseInt(st1.nextToken())-1);
			System.out.println("    Vd[" +(i+1) + "] = v"+ 
			    (positiveIndices[i]+1) + "- v" + (negativeIndices[i]+1) );
		    }
		}
		catch (Exception ff) {
		    System.out.println("Error in parsing indices: "+ff.toString()); 
		    System.exit(1);
		}
	    }
	    if ( args.length>=3 ) {
		if ( (action=args[2].charAt(0))!='m' && action!='n' ) {
		    System.out.println("Illegal action acronym. Use 'm' or 'n'");
		    System.exit(1);
		}
	    }
	    if (args.length>=4) {
		outFile=args[3];
	    }
	   
	    DataItemMixedMode d2p=new DataItemMixedMode();
	    if (StringUtil.getExtension(inFile).startsWith("s") ||
		StringUtil.getExtension(inFile).startsWith("S") || 
		StringUtil.getExtension(inFile).startsWith("t") ||
		StringUtil.getExtension(inFile).startsWith("T"))
		d2p.readTouchstone(inFile);
	    else
		d2p.readCitiFile(inFile);
	    // This must follow the index parsing, because the matrices are built from pairCount and
	    // the indices.
	    buildMixingMatrices();
	    if (action=='m') {   // first case: from normal to mixed mode
		d2p.normalToMixed();
	    }
	    else {   // second case - from mixed to normal mode
		d2p.mixedToNormal();
	    }
	    d2p.writeFile("Touch",outFile,"MA");
	} else {
	    // deal with all files in the given directory
	    File dir =new File(dirName);
	    // Every entry of the directory is converted with the same pairs and mode. Output goes to
	    // the same directory, with "a.s4p" written as "a_mx.s4p".
	    String [] files=dir.list();
	    for (int i=0; i<files.length; i++) {
		String inFName1 = dirName + File.separator + files[i];
		// there is no check of the input file format
		DataItemMixedMode d2p=new DataItemMixedMode();
		if (StringUtil.getExtension(inFName1).startsWith("s") ||
			StringUtil.getExtension(inFName1).startsWith("S") || 
			StringUtil.getExtension(inFName1).startsWith("t") ||
		        StringUtil.getExtension(inFName1).startsWith("T"))
		    d2p.readTouchstone(inFName1);
		else
		    d2p.readCitiFile(inFName1);
		buildMixingMatrices();
		if (action=='m') {   // first case: from normal to mixed mode
		    d2p.normalToMixed();
		}
		else {   // second case - from mixed to normal mode
		    d2p.mixedToNormal();
		}
		d2p.writeFile("Touch",StringUtil.removeExtension(inFName1)+"_mx."+StringUtil.getExtension(inFName1),"MA");
	    }
	} 
    } // end of main()
    
    
    /**
     * Row i is the differential term (+1 at the positive port, -1 at the negative port), and row
     * i+pairCount is the common term (+1 at both). The inverse puts 0.5 and ±0.5 in columns i and
     * i+pairCount. It is a true inverse only when the positive and negative indices name each port
     * 0..2N-1 exactly once. With "1,3,2,4" these are the two matrices of DataItem4Port.
     */
    private static void buildMixingMatrices() {
	int portnum;
	portnum = 2*pairCount;
	mixingMatrix = new double [portnum][portnum];
	inverseMixingMatrix = new double [portnum][portnum];
	for(int i=0; i<portnum; i++){
	    for(int j=0; j<portnum; j++){
		mixingMatrix[i][j] = 0.0; 
		inverseMixingMatrix[i][j]=0.0;
	    }
	}
	
	for(int i=0; i<pairCount; i++){
	    // first set the mixing matrix 
	    mixingMatrix[i][positiveIndices[i]] = 1.0;
	    mixingMatrix[i + pairCount][positiveIndices[i]] = 1.0;
	    mixingMatrix[i][negativeIndices[i]] = -1.0;
	    mixingMatrix[i + pairCount][negativeIndices[i]] = 1.0;
	    // set the inverse mixing matrix 
	    inverseMixingMatrix[positiveIndices[i]][i] = 0.5;
	    inverseMixingMatrix[positiveIndices[i]][i+pairCount] = 0.5;
	    inverseMixingMatrix[negativeIndices[i]][i] = -0.5;
	    inverseMixingMatrix[negativeIndices[i]][i+pairCount] = 0.5;
	    
	}
    }
    
    
    /** Convert from normal mode to mixed mode.
    */
    private void normalToMixed() {
    	System.out.println("Perform normal>>mixed mode conversion");
	int portNum;
	// The size comes from the parsed pairs, not from the file, so the file must have exactly
	// 2*pairCount ports. Entry (m,n) is stored at row m*portNum+n.
	portNum = (pairCount << 1);
	Complex[][] tmpin = new Complex[portNum][portNum];
	Complex[][] tmpout = new Complex[portNum][portNum];
	Complex tS = new Complex();
	Complex tM = new Complex();
	Complex tN = new Complex();
	
	for (int j=0; j<frequencies.length; j++) {
	    // load into local matrix
	    for(int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++)
		    tmpin[m][n] = new Complex(sParams[(m*portNum)+n][j]);
	    }
	    // Computes mixingMatrix * S * inverseMixingMatrix, reading from the tmpin copy while
	    // sParams is rewritten.
	    for (int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++) {
		    tS = new Complex(0.0);
		    for (int p=0; p<portNum; p++) {
			for (int q=0; q<portNum; q++) {
			    tM = new Complex(mixingMatrix[m][q]);
			    tN = new Complex(inverseMixingMatrix[p][n]);
			    tS = tS.add((tM.multiply(tmpin[q][p])).multiply(tN));
			}
		    }
		    tmpout[m][n] = new Complex(tS);
		}
	    }
	    for (int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++)
		    sParams[(m*portNum)+n][j] = new Complex(tmpout[m][n]);
	    }
	}
    }
    
    /** Convert from mixed mode to normal mode.
    */
    private void mixedToNormal() {
    	System.out.println("Perform mixed>>normal mode conversion"); 
	int portNum;
	portNum = (pairCount << 1);
	Complex[][] tmpin = new Complex[portNum][portNum];
	Complex[][] tmpout = new Complex[portNum][portNum];
	Complex tS = new Complex();
	Complex tM = new Complex();
	Complex tN = new Complex();
	
	for (int j=0; j<frequencies.length; j++) {
	    // load into local matrix
	    for(int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++)
		    tmpin[m][n] = new Complex(sParams[(m*portNum)+n][j]);
	    }
	    // Computes inverseMixingMatrix * S * mixingMatrix, which undoes normalToMixed for the same
	    // pairs.
	    for (int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++) {
		    tS = new Complex(0.0);
		    for (int p=0; p<portNum; p++) {
			for (int q=0; q<portNum; q++) {
			    tM = new Complex(inverseMixingMatrix[m][q]);
			    tN = new Complex(mixingMatrix[p][n]);
			    tS = tS.add((tM.multiply(tmpin[q][p])).multiply(tN));
			}
		    }
		    tmpout[m][n] = new Complex(tS);
		}
	    }
	    for (int m=0; m<portNum; m++) {
		for (int n=0; n<portNum; n++)
		    sParams[(m*portNum)+n][j] = new Complex(tmpout[m][n]);
	    }
	}
    }
}

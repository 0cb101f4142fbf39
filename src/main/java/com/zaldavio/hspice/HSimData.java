package com.zaldavio.hspice;

import com.zaldavio.math.Arithmetic;
import com.zaldavio.util.ConvertType;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

/**
 * Load data from an HSPICE tr0 file. The file may be binary (big or little
 * endian) or ASCII. Data is split into one page per sweep sample when the
 * file has sweep names (Nsn > 0) and sweep samples (Nsv > 0), otherwise into
 * a single page.
 */

public class HSimData {
	private boolean verbose = true;// use boolean to indicate verbose output.

	private static boolean checkMode = false;

	// term_seq marker value, replaced when the file is little endian
	private static int termSeqMarker = 0x24262523;

	// to store tr0 data page
	private ByteBuffer buffer;
	private HeaderInfo header;
	private int signalCount;
	private int sweepNameCount = 0;// stores Nsn
	private int sweepSampleCount = 0;// stores Nsv	
	private String sweepVarName;// sweep variable name
	private float[] sweepValues;// sweep values: Nsv x 1 array
	
	private String[] varNames;

	// signal types read from the header
	private int[] signalIndices;
	// this is column index of the matrix: including real and imaginary pair
	// unified representation gains simplicity when accessing data block.
	private int[] columnStarts;
	private boolean[] complexFlags;
	private boolean hasComplexVars;
	private DataPage[] dataPages;
	
	private Hashtable  varIndexMap;
	
	private boolean asciiFormat = false;
	private boolean ready = true;

	private String complexRowFormat = "%12.8e %12.5f %12.5f\n";
	private String realRowFormat = "%12.8e %12.5f\n";
 
	// ********************************************************************
	// CONSTRUCTOR: filePath is the name and path of the data file
	// ********************************************************************
	public HSimData(String filePath) {
		loadFile(filePath);
		// Row formats are chosen after loading. On Windows, rows end with CR LF.
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")) {
			complexRowFormat = "%12.8e %12.5f %12.5f\r\n";
			realRowFormat = "%12.8e %12.5f\r\n";
		}
	}

	// ********************************************************************
	// loadFile creates header, loads AC and Transient data
	// ********************************************************************
	private void loadFile(String fileName) {
		try {
			int offset = 1;// bytes to skip before the time stamp in ASCII files
			int[] h = new int[4]; // temp header info

			FileChannel fc = new RandomAccessFile(fileName, "r").getChannel();
			// map the whole file
			buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0L, (int) fc.size());
			header = new HeaderInfo();
			
			// Check format, Big or Little, and get header size
			// byte order = big endian
			buffer.order(ByteOrder.BIG_ENDIAN);
			// Read the first 4 ints to see if they hold the record markers
			for (int i = 0; i < 4; i++)
				h[i] = buffer.getInt();

			// A binary file opens with four ints: the record length 4 at positions 0 and 2 and the
			// header size at position 3. Finding both 4s under big-endian order fixes the byte
			// order for every later binary read.
			if (h[0] == 4 && h[2] == 4)
				System.out.println("file is written in BIG_ENDIAN");
			else {
				// Check if the file is written in little endian format
				buffer.rewind();
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				for (int i = 0; i < 4; i++)
					h[i] = buffer.getInt();
				if (h[0] == 4 && h[2] == 4) {
					System.out.println("file is written in LITTLE_ENDIAN");
					// Bytes of a little-endian file come out reversed, so the term_seq check
					// compares against the swapped form.
					termSeqMarker = 0x23252624;
				} else {
					System.out.println("file may be in ASCII format.");
					buffer.rewind();					
					byte[] curByte = new byte[4];
					for (int i=0; i<4; i++) curByte[i] =0; 
					
					// Sliding window over the last four bytes, with curByte[0] newest and
					// curByte[3] oldest. The scan stops at the first marker or at the end of the
					// buffer, and offset stays 1 if no marker is found.
					int count = 0;
					while(buffer.hasRemaining()){
						if (count>2) curByte[3]= curByte[2];
						if (count>1) curByte[2]= curByte[1];
						if (count>0) curByte[1]= curByte[0];
						curByte[0] = buffer.get();
						// Scan for "#%&$" or "$&%#"
						// $=0x24, %=0x25, &=0x26 #=0x23
						if (curByte[0]==0x23 && curByte[1]==0x25 &&
								curByte[2]==0x26 &&curByte[3]==0x24){
							offset = 1;
							if (verbose){
								System.out.println("Term_seq position: "+(buffer.position()-4));
								header.headerSize = buffer.position()-4;
							}
							break;								
						}						
						// Matches '#', '%', '&', '$' in file order. This orientation needs one
						// more byte skipped before the time stamp.
						if (curByte[3]==0x23 && curByte[2]==0x25 &&
								curByte[1]==0x26 &&curByte[0]==0x24){
							offset = 2;
							if (verbose){
								System.out.println("Term_seq position: "+(buffer.position()-4));
								header.headerSize = buffer.position()-4;
							}
							break;								
						}
						count++;
					}										
					asciiFormat = true;
					buffer.rewind();//prepare for next step. 
				}
			}
			// In every format the header fields below are fixed-width ASCII text. They start at
			// byte 16 in binary files, after the four ints, and at byte 0 in ASCII ones.
			if (!asciiFormat) {
				header.headerSize = h[3];
				if (verbose)
					System.out.println("Header size is " + header.headerSize
							+ " bytes");
			}

			// Read next 4 records to get: Na, Np, Nsn, nhigh
			int nAutoSignal = readIntField(buffer, 4);
			header.autoSignalCount = nAutoSignal;
			if (verbose)
				System.out.println("nauto = "+nAutoSignal);

			int nIncludeSignal = readIntField(buffer, 4);
			header.probedSignalCount = nIncludeSignal;
			if (verbose)
				System.out.println("nprobe = "+nIncludeSignal);
			
			//extract sweep info information: 
			sweepNameCount = readIntField(buffer, 4);
			header.sweepNameCount = sweepNameCount;
			if (verbose)
				System.out.println("Nsn = "+sweepNameCount);
			//extract high accuracy info
			int highCount = readIntField(buffer, 4);
			header.highCount = highCount;
			if (verbose)
				System.out.println("nhigh = "+highCount);
			
			//this is fixed length, 8 byte string. 
			String version = readString( buffer, 8);
			header.version = version;
			if (verbose)
				System.out.println("version: "+version);
			
			String title = readString( buffer, 64);
			header.title = title;
			if (verbose)
				System.out.println("title: "+title);
			
			String date = readString( buffer, 16);
			header.date = date;			
			if (verbose)
				System.out.println("date: "+date);
			
			// ASCII files carry 1 or 2 extra bytes here, as set by the marker scan.
			if (asciiFormat) {
				for (int i = 0; i < offset; i++)
					buffer.get();
			}
			
			String timeStamp = readString( buffer, 8);
			header.timeStamp = timeStamp;
			if (verbose)
				System.out.println("time stamp: "+timeStamp);
			
			String copyright = readString( buffer, 72);
			header.copyright = copyright;	
			if (verbose)
				System.out.println("copy right: "+copyright);

			// ASCII files carry one extra byte before Nsv.
			if (asciiFormat)
				buffer.get();
			
			//extract sweep info information: 
			sweepSampleCount = readIntField(buffer, 4);
			header.sweepSampleCount = sweepSampleCount;
			if (verbose)
				System.out.println("Nsv = "+sweepSampleCount);
		  

			header.sweepNameCount = sweepNameCount;
			
			String other = readString( buffer, 76);
			header.other = other;

			// Ns counts Na, Np and nhigh only. This call also caches Ns for the name parsing and
			// column layout below.
			signalCount = header.computeSignalCount();
			if (verbose)
				System.out.println("Total number of signals: " + signalCount);			
			
			//get signal type info: read signalCount long integers for signal types
			signalIndices = new int[signalCount];
			// Each signal type is an 8-character ASCII integer field.
			for (int i =0; i < signalCount; i++) {
				signalIndices[i] = readIntField(buffer, 8);  
			}			
			header.setSignalTypes( signalIndices);

			// the term_seq marker follows the header
			int curPos = buffer.position();
			// Example: headerSize 0x200 puts term_seq at 0x208 and binary data at 0x20C. For ASCII
			// files a mismatch is not reported.
			int markerTermSeq = 8 + header.headerSize;
			buffer.position(markerTermSeq);
			int seqMarker;

			seqMarker = buffer.getInt();
			if (seqMarker != termSeqMarker) {				
				if (!asciiFormat)
					System.out
							.println("term_seq position is questionable!");
			} else
				System.out.println("term_seq consistency verified.");
			// move the position back before the position of term_seq marker
			buffer.position(curPos);

			// read the variable names which are defined btw header and term seq
			String lineVarStr = readString( buffer, markerTermSeq - curPos);
			// Everything from the end of the type fields up to term_seq is name text. Tokens past
			// Ns + Nsn are ignored.
			header.parseSignalNames(lineVarStr);			
			// initialize variable name related index array
			varIndexMap = new Hashtable();
			
			String[] tmpVarNames;
			tmpVarNames = header.signalNames;
			
			// Each name maps to its index, which also indexes columnStarts and complexFlags. A
			// repeated name keeps the last index.
			varNames = new String[tmpVarNames.length];
			for (int i=0; i<varNames.length; i++){
				varNames[i] = tmpVarNames[i];
				varIndexMap.put(varNames[i], i);
			}
			
			sweepVarName = header.sweepVarName;
				
			if(verbose)
				System.out.printf("marker_term_seq = %x, , current marker = %x\n",markerTermSeq, buffer.position());
			
			// skip to the end of the line before the ASCII data block
			if (asciiFormat) {
				// Finish the current line, then consume one more CR or LF so that a CR LF pair is
				// skipped whole. A buffer that ends here throws and leaves ready false.
				byte tmp;
				while (buffer.hasRemaining()) {
					tmp = buffer.get();
					if (tmp == 0x0A || tmp == 0x0D) // 0x0A=new-line
													// character 0x0D=carage
													// return;
						break;
				}
				// skip a second line-break byte, if any
				tmp = buffer.get();
				if (!(tmp == 0x0A || tmp == 0x0D))
					buffer.position(buffer.position() - 1); // move back to
															// data block start
			}

			System.out.println(header.describe());
			header.computeColumnLayout();

			if (verbose)
				System.out
					.println("Number of columns in each data page: " + header.columnCount);

			hasComplexVars = header.hasComplex;
			int[] layoutStarts = header.columnStarts;
			columnStarts = new int[layoutStarts.length];
			boolean[] layoutComplex = header.complexFlags;
			complexFlags = new boolean[layoutComplex.length];
			
			// Sanity check
			if (layoutStarts.length != layoutComplex.length) {
				System.out
						.println("Arrays colIdx and isComplex are not of same length!");
			}
			for (int i = 0; i < layoutStarts.length; i++) {
				columnStarts[i] = layoutStarts[i];
				complexFlags[i] = layoutComplex[i];
				if (verbose) {
					System.out.print("Var#" + i + ", " + tmpVarNames[i] + " starts at Col." + layoutStarts[i]);
					if (layoutComplex[i])
						System.out.println(" and complex valued.");
					else
						System.out.println(" and real valued.");
				}
			}

			// data start position
			int dataStartPosition = markerTermSeq + 4; // 4-bye start
			if (asciiFormat)
				dataStartPosition = buffer.position();
			if(verbose)
				System.out.printf("Data block starts at %x\n",dataStartPosition);

			ready = true;
			// Pages are split only when both Nsn and Nsv are positive. Nsn > 0 with Nsv = 0, or
			// the reverse, gives one page.
			boolean takBPMC = sweepNameCount > 0 && sweepSampleCount > 0;	
			if ( takBPMC ) { // sweep data: one page per sweep sample
				if(verbose)
					System.out.println("Creating dataPage with sweeping variables.");
				sweepValues = new float[sweepSampleCount];
				dataPages = new DataPage[sweepSampleCount];
				for (int i = 0; i < sweepSampleCount; i++) {
					if (verbose)
						System.out.printf("Page %d marker at %x\n", i, dataStartPosition);

					dataPages[i] = new DataPage(buffer, dataStartPosition,
							header.computeSignalCount(),header.columnCount, 
							layoutStarts, layoutComplex, takBPMC, asciiFormat);
					dataPages[i].loadData = false;
					// The sweep value for page i is taken from that page's header value.
					sweepValues[i] = dataPages[i].headerValue;
					// Each page starts where the previous one ended, so pages must be built
					// strictly in order.
					if (i < (sweepSampleCount - 1))
						dataStartPosition = dataPages[i].endPosition;
					if( !dataPages[i].loaded) {
						System.out.println("dataPage["+i+"] is not ready!");
						ready = false;
					}					
				}
			} else {// no sweep
				if(verbose)
					System.out.println("\nCreating dataPage without sweeping variables.");
				sweepValues = null;
				dataPages = new DataPage[1];
				dataPages[0] = new DataPage(buffer, dataStartPosition,
						header.computeSignalCount(),header.columnCount, 
						layoutStarts, layoutComplex, takBPMC, asciiFormat);
				dataPages[0].loadData = false;
				if( !dataPages[0].loaded) {
					System.out.println("dataPage[0] is not ready!");
					ready = false;
				}		
			}
		} catch (Exception e){
			ready = false;
			System.out.println("Error: "+e.toString());
		}

	}
	
	//read a string off file stream
	private static String readString(ByteBuffer bb, int len){
		// Advances the buffer by exactly len bytes. Fewer remaining bytes throw
		// BufferUnderflowException.
		byte[] strBytes = new byte[len];
		bb.get(strBytes);
		return ConvertType.bytesToString(strBytes, 0,len);
	}

	// return an integer from ascii string; an empty field gives 0
	private int readIntField(ByteBuffer bb, int len) {
		// Fields are fixed-width ASCII decimals padded with blanks. An all-blank field gives 0,
		// and any other non-numeric text throws NumberFormatException.
		String nAutoStr = readString(bb, len).trim();
		if (nAutoStr.equals(""))
			return 0;
		return Integer.valueOf(nAutoStr);
	}
	
	public final int getSweepNameCount(){
		return header.sweepNameCount;
	}

	public final int getSweepSampleCount(){
		return header.sweepSampleCount;
	}
	
	public final String getSweepName(){
		return sweepVarName;
	}
	
	public final float[] getSweepValues(){
		return sweepValues;
	}
	public final String[] getVarNames(){
		return varNames;
	}
	//return the independent variable: data page value
	public final float[] getPageValues( int pageIdx) {
		if( ready && pageIdx <dataPages.length) 
			return dataPages[pageIdx].getColumn(0);
		else {
			System.out.println("dataPage is not ready when fetching independent variable!");
			return null;
		}
	}
	
	/**
	 * For a complex variable, isImg picks the imaginary column at columnStarts + 1. For a real
	 * variable isImg is ignored and the real column is returned. Returns null on a failed load, an
	 * unknown label, or, with Nsv > 0, a page index outside 0..Nsv-1.
	 */
	public final float[] getDataSequence(String label, int pageIdx, boolean isImg){
		if( !ready) {
			System.out.println("dataPage not ready during getDataSeqence!");
			return null;
		}
				
		float[] realVarData = null;
		int idx=0;
		if(varIndexMap.containsKey(label)){
			idx = (Integer)varIndexMap.get(label);			
			System.out.println(label+" mapped to index "+idx);
		} else  {
			System.out.println("variable name "+label+", has no match!");
			return null;
		}
		if (sweepSampleCount>0) {
			if (pageIdx<0 || pageIdx>=sweepSampleCount){
				System.out.println("Nsv = 0, index "+pageIdx +" is beyond range!");
				return null;
			}
			if (complexFlags[idx] && isImg )
				realVarData = dataPages[pageIdx].getColumn(columnStarts[idx]+1);
			else	
				realVarData = dataPages[pageIdx].getColumn(columnStarts[idx]);
		} else { //Nsv=0: single data page
			if (complexFlags[idx] && isImg ){
				// get imaginary part of a complex variable: val = re + i* img					
				realVarData = dataPages[0].getColumn(columnStarts[idx]+1);
			}else {							
				// real variable, or real part of a complex one
				realVarData = dataPages[0].getColumn( columnStarts[idx]);											
			}
		}
		return realVarData;
	}
	
	/**
	 * Applies convertValue to each point. Real variables are converted with a zero imaginary part,
	 * so Phase gives 0 or 180 for them.
	 */
	public final float[] getConvertedData(String label, int pageIdx, String option){
		if( !ready) {
			System.out.println("dataPage not ready during getDataSeqence!");
			return null;
		}
				
		int idx = -1;
		
		if(varIndexMap.containsKey(label)){
			idx = (Integer)varIndexMap.get(label);			
			System.out.println(label+" mapped to index "+idx);
		} else  {
			System.out.println("variable name "+label+", has no match!");
			return null;
		}
		if (sweepSampleCount>0) {
			float[] realVarData = null;
			float[] imgVarData = null;
			
			if (pageIdx<0 || pageIdx>=sweepSampleCount){
				System.out.println("Nsv = 0, index "+pageIdx +" is beyond range!");
				return null;
			}
			if (!complexFlags[idx] ){
				// real variable: convert with a zero imaginary part
				realVarData = dataPages[pageIdx].getColumn(columnStarts[idx]);
				float[] convData = new float[realVarData.length];
				for (int k=0; k<convData.length; k++){
					convData[k] = convertValue(realVarData[k], 0.0f,option);
				}
				return convData;
			}else {							
				// complex variable: convert from real and imaginary parts
				realVarData = dataPages[pageIdx].getColumn(columnStarts[idx]);
				imgVarData = dataPages[pageIdx].getColumn(columnStarts[idx]+1);
				float [] convData = new float[realVarData.length];
				for (int k=0; k<convData.length; k++){
					convData[k] = convertValue( realVarData[k], imgVarData[k],option);
				}
				return convData;
			}
		} else { //Nsv=0: single data page
			float[] realVarData = null;
			float[] imgVarData = null;
			if (!complexFlags[idx] ){
				// real variable: convert with a zero imaginary part
				realVarData = dataPages[0].getColumn(columnStarts[idx]);
				float[] convData = new float[realVarData.length];
				for (int k=0; k<convData.length; k++){
					convData[k] = convertValue( realVarData[k], 0.0f,option);
				}
				return convData;
			}else {							
				// complex variable: convert from real and imaginary parts
				realVarData = dataPages[0].getColumn( columnStarts[idx]);											
				imgVarData = dataPages[0].getColumn( columnStarts[idx]+1);											
				float [] convData = new float[realVarData.length];
				for (int k=0; k<convData.length; k++){
					convData[k] = convertValue(realVarData[k], imgVarData[k],option);
				}
				return convData;
			}				
		}
	}
	// With Nsv>0 one file per sweep sample is written, otherwise a single file.
	public final void exportData( String outFileName, String label){
		float[] xseq=null;
		float[] realSeq =null;
		float[] imgSeq =null;
		int idx = -1;

		if( !ready) {
			System.out.println("dataPage not ready during getDataSeqence!");
			return;
		}
		if(varIndexMap.containsKey(label)){
			idx = (Integer)varIndexMap.get(label);			
			System.out.println(label+" mapped to index "+idx);
		} else  {
			System.out.println("variable name "+label+", has no match!");
			return;
		}
		
		//deal with filename: assume that the extension defaults to .dat
		String outNamePrefix;
		String outNamePostfix;
		// Example: with a sweep, "out.csv" gives out_0.csv, out_1.csv, and so on. A name with no
		// dot, or with its only dot at index 0, gets the extension "dat". Without a sweep the name
		// is used unchanged.
		int dotPos = outFileName.lastIndexOf(".");
		if (dotPos >0){
			outNamePrefix = outFileName.substring(0,dotPos);
			outNamePostfix = outFileName.substring(dotPos+1);
		} else {
			outNamePrefix = outFileName;
			outNamePostfix = "dat";
		}

		PrintWriter pw;
		String fileName;
		try{
			// Each file starts with a "***" line naming the variable, plus the sweep value when
			// the data is paged. Each row holds x and the real part, plus the imaginary part for
			// complex variables.
			if (sweepSampleCount>0){
				for (int i=0; i<sweepSampleCount; i++){
					fileName = outNamePrefix+"_"+i+"."+outNamePostfix;
					pw = new PrintWriter( new FileWriter(fileName));
					pw.println("*** "+label+", "+sweepVarName+ "=" +sweepValues[i]);
					xseq = this.getPageValues(i);
					if (complexFlags[idx]){
						realSeq = this.getDataSequence(label, i, false);
						imgSeq = this.getDataSequence(label, i, true);
						for (int k=0; k<xseq.length; k++){
							pw.printf(complexRowFormat,xseq[k],realSeq[k],imgSeq[k]);
						}
					} else {
						realSeq = this.getDataSequence(label, i, false);
						for (int k=0; k<xseq.length; k++){
							pw.printf(realRowFormat,xseq[k],realSeq[k]);
						}						
					}
					pw.close();
				}
			} else {
				pw = new PrintWriter( new FileWriter( outFileName));
				pw.println("*** "+label);
				xseq = this.getPageValues(0);
				if (complexFlags[idx]){
					realSeq = this.getDataSequence(label, 0, false);
					imgSeq = this.getDataSequence(label, 0, true);
					for (int k=0; k<xseq.length; k++){
						pw.printf(complexRowFormat,xseq[k],realSeq[k],imgSeq[k]);
					}
				} else {
					realSeq = this.getDataSequence(label, 0, false);
					for (int k=0; k<xseq.length; k++){
						pw.printf(realRowFormat,xseq[k],realSeq[k]);
					}						
				}
				pw.close();				
			}

		} catch (Exception e){
			System.out.println("Error when exporting data: "+e.toString());
		}
	}
	

	/**
	 * Options match case-insensitively, and any other string gives the magnitude. Phase comes from
	 * atan2 in degrees, within -180..180. Example: re 3, im 4 gives magnitude 5, phase 53.13
	 * degrees and 20*log10(5) = 13.98 dB.
	 */
	private static float convertValue( float val_r, float val_i, String option) {
		float convVal = 0.0f;					
		if (option.equalsIgnoreCase("Real")){
			convVal = val_r;
		} else if (option.equalsIgnoreCase("Imag")){
			convVal = val_i;
		} else if (option.equalsIgnoreCase("dB")){
			convVal = (float) (20.0*Arithmetic.log10(Math.sqrt(val_r *val_r +val_i *val_i)));
		} else if (option.equalsIgnoreCase("Phase")){
			convVal = (float) (Math.atan2(val_i, val_r)*180.0/Math.PI);
		} else { // M: vector magnitude 
			convVal = (float) Math.sqrt(val_r *val_r +val_i *val_i);
		}	
		return convVal;
	}
	
	public final boolean hasComplexVars(){
		return hasComplexVars;
	}
	public final boolean isReady() {
		return ready;
	}
		
	public static void main(String[] args) {
		new HSimData("S:\\HSPICE\\matlab_stuffs\\tr0_files\\Monte_p2.tr0");
	}

}

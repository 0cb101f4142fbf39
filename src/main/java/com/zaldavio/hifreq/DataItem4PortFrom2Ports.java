package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

import java.util.StringTokenizer;

/** Command-line tool that takes six 2-port file names and an optional
 * port mapping, and writes the {@link TouchstoneNetwork 4-port network}
 * file "combined.s4p".
 *
 * <p>The optional seventh argument gives, for each file, the pair of ports
 * it belongs to. Pairs are separated by underscore(_), the two ports of a
 * pair by colon(:). The default configuration is
 *<pre>
 *   1:2_1:3_1:4_2:3_2:4_3:4
 *</pre>
 * Each port must appear exactly three times.
 */
public class DataItem4PortFrom2Ports 
extends TouchstoneNetwork  // touchstone group or citi record
{
    public DataItem4PortFrom2Ports() {
	portCount=4;
    }

    /** Places S11, S12, S21, S22 of each 2-port file at (from,from),
     * (from,to), (to,from), (to,to); each port's reflection is the average
     * of the three files that hold it.
     */
    private void combine(String[] fnames, int[] from, int[] to) {
	// The first file sets the frequency grid, unit and reference impedance. Later files are read
	// on that grid, and their own frequencies and impedance are not compared.
	for (int k=0; k<fnames.length; k++) {
	    TouchstoneNetwork net=new TouchstoneNetwork(fnames[k]);
	    if (k==0) {
		frequencies=net.frequencies.clone();
		frequencyUnit=net.frequencyUnit;
		referenceImpedance=net.referenceImpedance;
		// All 16 entries start at zero so the reflection terms can accumulate.
		sParams=new Complex[16][frequencies.length];
		for (int p=0; p<16; p++)
		    for (int j=0; j<frequencies.length; j++)
			sParams[p][j]=new Complex();
	    }
	    int a=from[k]-1, b=to[k]-1;
	    for (int j=0; j<frequencies.length; j++) {
		// Each port appears in three files, so adding a third from each gives their average. For
		// example, S11 comes from the files for pairs 1:2, 1:3 and 1:4.
		sParams[a*4+a][j]=sParams[a*4+a][j].add(net.sParams[0][j].scale(1.0/3.0));
		// Transmission terms are overwritten, so a pair given twice keeps the last file's value.
		sParams[a*4+b][j]=new Complex(net.sParams[1][j]);
		sParams[b*4+a][j]=new Complex(net.sParams[2][j]);
		sParams[b*4+b][j]=sParams[b*4+b][j].add(net.sParams[3][j].scale(1.0/3.0));
	    }
	}
    }
    
    public static void main(String[] args) {
	if (args.length!=6 && args.length!=7) {
	    System.out.println("Expecting 6 or 7 arguments");
	    System.exit(1);
	}
	int numFiles=6;
	String[] fnames=new String[numFiles];
	    for (int i=0; i<numFiles; i++) {
		fnames[i]=args[i];
	    }
	    
	    int[] from=new int[6];
	    int[] to=new int[6];
	    from[0]=1;to[0]=2;
	    from[1]=1;to[1]=3;
	    from[2]=1;to[2]=4;
	    from[3]=2;to[3]=3;
	    from[4]=2;to[4]=4;
	    from[5]=3;to[5]=4;
	    if (args.length==7) {
		int[] nums={0,0,0,0};
		int m=0;
		// Tokens look like "a:b" and are joined by "_". A seventh pair overflows from/to; that
		// exception is caught and ends the program.
		StringTokenizer st1, st2=new StringTokenizer(args[6], "_");
		try {
		    while (st2.hasMoreTokens()) {
			st1=new StringTokenizer(st2.nextToken(), ":");
			int m1=Integer.parseInt(st1.nextToken());
			int m2=Integer.parseInt(st1.nextToken());
			if (m1==1)
			    nums[0]++;
			if (m2==1)
			    nums[0]++;
			if (m1==2)
			    nums[1]++;
			if (m2==2)
			    nums[1]++;
			if (m1==3)
			    nums[2]++;
			if (m2==3)
			    nums[2]++;
			if (m1==4)
			    nums[3]++;
			if (m2==4)
			    nums[3]++;
			from[m]=m1;
			to[m]=m2;
			m++;
		    }
		    // Three uses of each port means exactly twelve entries in 1..4, which forces six
		    // pairs. This is what makes the 1/3 weighting in combine an average.
		    if ((nums[0]!=3) || (nums[1]!=3) || (nums[2]!=3) ||
			(nums[3]!=3)) {
			System.out.println("The port numbers are "+
					   "inconsistent!");
			System.exit(1);
		    }
		} catch(Exception e) {
		    System.out.println("Error in parsing mapping "+
				       "sequences: "+e.toString());
		    System.exit(1);
		}
	    }
	    DataItem4PortFrom2Ports d4pf2p=new DataItem4PortFrom2Ports();
	    d4pf2p.combine(fnames, from, to);
	    d4pf2p.writeFile("S4P", "combined.s4p", "MA");
	}
}

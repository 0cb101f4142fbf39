/*
 * Reads a network from a Touchstone file (extension starting with s, S, t or T) or otherwise a
 * CITI file. It builds a new parameter matrix whose entry (i, j) is the old entry at the listed
 * ports (indices[i], indices[j]), then writes the result. The number of listed ports sets the port
 * count of the output, so a list shorter than the source network drops ports. Frequencies,
 * parameter type, reference impedance and frequency unit pass through unchanged.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

import java.util.StringTokenizer;

public class DataItemReIndexing {

    /**
     * Re-ordering the ports, or more precisely, for data items, re-indexing 
     * the associated ports. New port i takes the data of the i-th given 
     * (1-based) port index of the input network.  
     */
    public static void main(String[] args) {
        
        String tsFileName = "input.s4p";
        String outFileName = "output.s4p";
        int[] indices = null;
        int idir = 0;
        if ( args.length==0) {
            System.out.println("To use this program: ");
            System.out.println("   java com.zaldavio.hifreq.DataItemReIndexing ");
            System.out.println("        <in_file> {1,3,2,4...} <out_file> ");
            System.exit(1);
        }
        if ( args.length>0 ) {
            tsFileName = args[0];
        }
        if ( args.length>=2 ) {
            String strIndex = args[1];
            if (strIndex.length()==0 || strIndex==null) {
                System.out.println("illegal permutation indices. Use, e.g., \"1,3,2,4\"");
                System.exit(1);
            }
            try {
                // The port list is comma-separated and 1-based, and each token is shifted to
                // zero-based, so "1,3,2,4" becomes {0,2,1,3}. A non-numeric token ends the run
                // with status 1.
                StringTokenizer st = new StringTokenizer(strIndex, ",");
                idir = st.countTokens();
                indices = new int[idir];
                for (int i=0; i<idir; i++) {
                    indices[i] = Integer.parseInt(st.nextToken()) - 1;
                }
            } catch (Exception e) {
                System.out.println("Error in parsing indices: " + e.toString() );
                System.exit(1);
            }
        }
        if ( args.length>=3 ) {
            outFileName = args[2];
        }
        
        TouchstoneNetwork oldNetwork = new TouchstoneNetwork();
        if ((StringUtil.getExtension(tsFileName).startsWith("s")) ||
                (StringUtil.getExtension(tsFileName).startsWith("S")) ||
                (StringUtil.getExtension(tsFileName).startsWith("t")) ||
                (StringUtil.getExtension(tsFileName).startsWith("T"))) {
            oldNetwork.readTouchstone(tsFileName);
        } else {
            oldNetwork.readCitiFile(tsFileName);
        }
        
        //-------------------------
        // Doing the work
        //-------------------------
        double[] freqs = oldNetwork.frequencies;
        int ns = oldNetwork.portCount;
        // The port count is known only after loading, so the count of listed ports is checked here
        // rather than during argument parsing.
        if (idir>ns) {
            System.out.println("Too many indices given");
            System.exit(1);
        }
        Complex[][] oldParams = oldNetwork.sParams;
        // A flattened row-major idir-by-idir matrix, with one column per frequency sample.
        Complex[][] newParams = new Complex[idir*idir][freqs.length];
        
        for (int ifrq=0; ifrq<freqs.length; ifrq++) {
            for (int i1=0; i1<idir; i1++) {
                for (int i2=0; i2<idir; i2++) {
                    int ii = i1*idir + i2;
                    // Example with ns=4 and indices {0,2,1,3}: i1=1, i2=0 gives ii=1*4+0=4 (new
                    // S21) and ij=2*4+0=8 (old S31).
                    int ij = indices[i1]*ns + indices[i2];
                    // A new Complex is built for each entry, so the two networks do not hold the
                    // same objects.
                    newParams[ii][ifrq] = new Complex(oldParams[ij][ifrq]);
                }
            }
        }
        
        String paramType = oldNetwork.paramType;
        double z0 = oldNetwork.referenceImpedance;
        TouchstoneNetwork newNetwork = new TouchstoneNetwork(
                        freqs, paramType, newParams, z0, oldNetwork.frequencyUnit);
        newNetwork.writeFile("S4P", outFileName, "MA");
    }
    
}

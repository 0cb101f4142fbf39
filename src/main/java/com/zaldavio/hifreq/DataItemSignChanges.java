/*
 * Loads a network and negates every off-diagonal entry in both the row and the column of one
 * chosen port, leaving that port's reflection term and all other entries unchanged. It then writes
 * the result with the source's frequencies, parameter type, reference impedance and frequency
 * unit. The input format is chosen by the first letter of the file extension: s, S, t or T reads
 * Touchstone, anything else reads CITI.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

public class DataItemSignChanges {

    /**
     * Changing signs of some of the data items: all items in the row and in 
     * the column of the given port change their sign, while the items s i,j 
     * where i=j are not changed. 
     */
    public static void main(String[] args) {
        
        String tsFileName = "input.s4p";
        String outFileName = "output.s4p";
        // Zero-based port used when only the input file is given, i.e. port 3.
        int idir = 2;
        if ( args.length==0) {
            System.out.println("To use this program: ");
            System.out.println("   java com.zaldavio.hifreq.DataItemSignChanges ");
            System.out.println("        <in_file> {3} <out_file> ");
            System.exit(1);
        }
        if ( args.length>0 ) {
            tsFileName = args[0];
        }
        if ( args.length>=2 ) {
            String strIndex = args[1];
            if (strIndex.length()==0 || strIndex==null) {
                System.out.println("illegal indices. Use, e.g., \"1,2\"");
                System.exit(1);
            }
            try {
                // A single 1-based port number is expected; "3" becomes 2.
                idir = Integer.parseInt(strIndex) - 1;
            } catch (Exception e) {
                System.out.println("Error in parsing index: " + e.toString() );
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
        // Checked after loading because the port count comes from the file.
        if (idir<0 || idir>=ns) {
            System.out.println("Port index out of range");
            System.exit(1);
        }
        Complex[][] oldParams = oldNetwork.sParams;
        Complex[][] newParams = new Complex[ns*ns][freqs.length];
        
        for (int ifrq=0; ifrq<freqs.length; ifrq++) {
            for (int i1=0; i1<ns; i1++) {
                for (int i2=0; i2<ns; i2++) {
                    int ii = i1*ns + i2;
                    // ij1 is the flat index of (idir, i2), so ii equals it exactly when i1 is the
                    // chosen port; ij2 likewise matches exactly when i2 is the chosen port.
                    int ij1 = idir*ns + i2;
                    int ij2 = i1*ns + idir;
                    // Example with ns=4, idir=2: entry (2,0) has ii=8=ij1 and is negated; entry
                    // (2,2) has ii=10, which matches both, but i1==i2 keeps it unchanged.
                    if (((ii==ij1) || (ii==ij2)) && (i1!=i2)) {
                        newParams[ii][ifrq] = new Complex(oldParams[ii][ifrq]).negate();
                    } else {
                        newParams[ii][ifrq] = new Complex(oldParams[ii][ifrq]);
                    }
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

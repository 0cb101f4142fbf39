/*
 * Reads a network, converts it to impedance parameters and takes the self-impedance of one port.
 * It keeps the samples lying strictly between two frequencies and fits a series
 * resistor-inductor-capacitor model to them. The resistance is the mean real part, while
 * inductance and capacitance come from a linear least-squares fit of the reactance. The fitted
 * values and a relative error are printed.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

public class OnePortModel {

    /*
     * Fits a series L-C-R model to the one-port impedance (Z11) of a network 
     * within a given frequency range. 
     */
    

    private double[] freqs;
    private Complex[] impedances;
    
    /**
     * Starting values, replaced by fitLcrModel.
     */
    private double Lrc = 1e-09;
    private double Crc = 1e-12;
    private double rc = 10.0;
    
    /**
     * Relative fit error, computed by fitLcrModel.
     */
    private double err2 = 1e-05;
    
    public OnePortModel() {
        freqs = null;
        impedances = null;
    }
    
    private OnePortModel(
            double freq1, double freq2, 
            double[] allFreqs, 
            Complex[] allZ) 
    {
        
        // i1 becomes the first index with a frequency above freq1, and i2 the last with a
        // frequency below freq2; both bounds are strict. Example: {0.4,0.6,1.0,2.0,2.5} GHz with a
        // range of 0.5 to 2 GHz gives i1=1 and i2=2, so 2.0 GHz is left out.
        int i1=0, i2=allFreqs.length-1;
        for (int i=0; i<allFreqs.length; i++) {
            if (freq1<allFreqs[i]) {
                i1 = i;
                break;
            }
        }
        for (int i=(allFreqs.length-1); i>=0; i--) {
            if (freq2>allFreqs[i]) {
                i2 = i;
                break;
            }
        }
        
        freqs = new double[i2-i1+1];
        impedances = new Complex[i2-i1+1];
        
        for (int i=i1; i<=i2; i++) {
            freqs[i-i1] = allFreqs[i];
            impedances[i-i1] = new Complex( allZ[i] );
        }
        
    }
    
    
    /**
     * Fits X = a·f - b/f to the reactance by setting the derivatives of the squared error to zero.
     * With N samples the normal equations are a·Σf² - b·N = Σx·f and a·N - b·Σ1/f² = Σx/f. These
     * are solved by Cramer's rule, then L = a/(2π) and C = 1/(2πb).
     */
    private void fitLcrModel() {
        
        double az = 0.0;
        double af = 0.0;
        double af2 = 0.0;
        double ax = 0.0;
        double ax2 = 0.0;
        
        double dT = impedances.length;
        
        for (int i=0; i<impedances.length; i++) {
            double rt = impedances[i].real();
            double xt = impedances[i].imag();
            double ft = freqs[i];
            
            az += rt;
            af += ft*ft;
            // A zero frequency would make this sum infinite; the strict lower bound in the
            // constructor excludes it whenever fmin is not negative.
            af2 += 1.0/ft/ft;
            ax += xt*ft;
            ax2 += xt/ft;
        }
        
        Lrc = (af2*ax - dT*ax2) / (af*af2-dT*dT);
        Lrc /= 2.0*Math.PI;

        Crc = (af*af2-dT*dT)/(dT*ax-af*ax2);
        Crc /= 2.0*Math.PI;

        // The resistance is the mean real part, because the model's real part does not depend on
        // frequency.
        rc = az / dT;
        
        
        err2 = 0.0;
        Complex zErr;
        for (int i=0; i<impedances.length; i++) {
            Complex z = new Complex(rc, 
                            2*Math.PI*freqs[i]*Lrc - 
                            1.0/(2*Math.PI*freqs[i]*Crc) );
            zErr = z.minus(impedances[i]);
            
            err2 += zErr.absSquared() / impedances[i].absSquared();
        }
        // Root of the summed squared relative errors, divided by the sample count: four samples
        // each with a squared relative error of 0.01 give sqrt(0.04)/4 = 0.05.
        err2 = Math.sqrt(err2)/dT;

        System.out.println("Fitting LCR model:");
        System.out.println("L=" + Lrc + ", C=" + Crc + ", R=" + rc + ", err=" + err2);
        
        
        
    }
    
    
    
    public static void main(String[] args) {

        double freq1=0.5e9;
        double freq2=2e9;
        
        int portNumber = 1;

        if ((args.length == 0) || (args == null)) {
            System.out.println("Arguments are:");
            System.out.println("  <fileName>");
            System.out.println("  -p <portNum>");
            System.out.println("  -fmin <fmin>");
            System.out.println("  -fmax <fmax>");
            System.out.println("  ");
            System.exit(0);
        }
        //--------------------
        // read in parameters
        //--------------------
        String tsFileName = args[0];
        if ( args.length>=2 ) {
            try {
                // Each flag reads the argument after it. A flag given last causes an index
                // exception, which is caught and ends the run with status 1.
                for (int i=1; i<args.length; i++) {
                    if (args[i].equals("-p")) {
                        portNumber = Integer.valueOf(args[i+1]);
                    }
                    if (args[i].equals("-fmin")) {
                        freq1 = Double.valueOf(args[i+1]);
                    }
                    if (args[i].equals("-fmax")) {
                        freq2 = Double.valueOf(args[i+1]);
                    }
                }
            } catch (Exception e) {
                System.out.println("Error: " + e.toString() );
                System.exit(1);
            }
        }
        
        //-------------------
        // reading input file
        //-------------------
        TouchstoneNetwork tsNetwork = new TouchstoneNetwork();
        if ((StringUtil.getExtension(tsFileName).startsWith("s")) ||
                (StringUtil.getExtension(tsFileName).startsWith("S")) ||
                (StringUtil.getExtension(tsFileName).startsWith("t")) ||
                (StringUtil.getExtension(tsFileName).startsWith("T"))) {
            tsNetwork.readTouchstone(tsFileName);
        } else {
            tsNetwork.readCitiFile(tsFileName);
        }
        
        //--------
        // one-port
        //--------
        System.out.println("Number of ports: " + tsNetwork.portCount);
        // Must precede the zParams read below.
        tsNetwork.sToZ();
        
        double[] allFreqs = tsNetwork.getFrequenciesHz();
        // Diagonal entry of the row-major port matrix for the 1-based port; port 2 of 4 gives
        // index (2-1)*4+2-1 = 5.
        Complex[] allZ = tsNetwork.zParams[(portNumber-1)*tsNetwork.portCount+portNumber-1];
        
        OnePortModel result = new OnePortModel(freq1, freq2, allFreqs, allZ);
        
        double[] freqs = result.freqs;
        Complex[] impedances = result.impedances;
        for (int i=0; i<freqs.length; i++) {
            System.out.println(freqs[i] + ": " + impedances[i].toString() );
        }
        result.fitLcrModel();
        
        
        
        
    }
    
    
    
}

/*
 * Extends the real and imaginary parts of sampled complex data toward zero frequency with
 * ExtrapolateToZero; the real part can optionally take a shift set by enableSmoothing. extrapolate
 * then runs a fixed number of passes. Each pass rebuilds the real part from kernel sums over the
 * imaginary part and the imaginary part from sums over the real part. Only indices below the zero
 * index n0 are rewritten, and both parts are aligned to the data at n0. Each pass is kept in a
 * history, which main plots against the original samples.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.ExtrapolateToZero;
import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.math.ArrayUtil;

import org.jfree.data.xy.XYSeries;

/*
 * Extrapolates sampled frequency data down to zero frequency and then 
 * iteratively recomputes the real part from the imaginary part and vice 
 * versa with discrete Hilbert-transform kernels. 
 */

public class ExtrapolateCausal0 {
    
    
    /**
     * Enabling smoothing of the real part extrapolation?
     */
    private boolean smoothingOn = false;
    /**
     * Passed to setShift of the real-part extrapolator only; the imaginary part is never shifted.
     */
    private double smoothingFactor;
    
    private double lowerLimit = 0.0;
    private double upperLimit = 0.0;
    
    /**
     * When true, extrapolate allocates iterFreq, iterReal and iterImag and records every pass in
     * them.
     */
    private boolean keepHistory = true;

    /**
     * iterFreq holds the first n0 frequencies. Row k of iterReal and iterImag holds the n0 values
     * after pass k, with row 0 being the state before any pass, so there are iterCount+1 rows.
     */
    private double[] iterFreq;
    private double[][] iterReal;
    private double[][] iterImag;

    private double[] inputFreq;
    private double[] inputReal;
    private double[] inputImag;
    /**
     * Results of extrapolate. Each pass overwrites the first n0 entries of extrapReal and
     * extrapImag in place, while later entries keep the extrapolated data.
     */
    private double[] extrapFreq;
    private double[] extrapReal;
    private double[] extrapImag;
    
    public final double[] getExtrapFreq() {
        return extrapFreq;
    }
    
    /**
     * Pairs extrapReal and extrapImag sample by sample. These arrays are set only by extrapolate,
     * so this must be called after it.
     */
    public final Complex[] getExtrapComplex() {
        Complex[] result = new Complex[extrapReal.length];
        for (int i=0; i<extrapReal.length; i++) {
            result[i] = new Complex(extrapReal[i], extrapImag[i]);
        }
        return result;
    }

    private int sampleCount;
    
    public ExtrapolateCausal0() {
    }
    
    /**
     * Constructor where separate real/imag data arrays are taken as inputs. 
     */
    private ExtrapolateCausal0(double[] freq, 
                               double[] dataReal, 
                               double[] dataImag) {
        // Inputs are cloned, so later changes to the caller's arrays do not reach the
        // extrapolation.
        inputFreq = freq.clone();
        inputReal = dataReal.clone();
        inputImag = dataImag.clone();
        
        //---------------------------------------------------------------
        // disable smoothing by default. This can be changed using method
        // enableSmoothing() by user.
        //---------------------------------------------------------------
        smoothingOn = false;
    }
    
    /**
     * Constructor where complex data samples are taken as inputs. 
     */
    public ExtrapolateCausal0(double[] freq, Complex[] data) {
        
        inputFreq = freq.clone();
        
        // Takes one sample per element of data; freq is expected to have the same length.
        int n = data.length;
        inputReal = new double[n];
        inputImag = new double[n];
        for (int i=0; i<n; i++) {
            inputReal[i] = data[i].real();
            inputImag[i] = data[i].imag();
        }

        smoothingOn = false;
    }
    
    
    /**
     * Enabling smoothing and the smoothing factor. 
     */
    public final void enableSmoothing(double shiftDelay) {
        // Takes effect only if called before extrapolate.
        smoothingOn = true;
        smoothingFactor = shiftDelay;
    }
    
    
    /**
     * delta is handed to both ExtrapolateToZero instances. iterCount sets the number of correction
     * passes; 0 leaves the extrapolated data unmodified.
     */
    public final void extrapolate(double delta, 
                                      double dc, 
                                      int iterCount) 
    {
        
        //-------------------------------
        // Extrapolate the real part data
        //-------------------------------
        ExtrapolateToZero  extrapoler_real  = 
            new ExtrapolateToZero(inputFreq, inputReal);
        
        double offset = 0.0;
        extrapoler_real.setOffset(offset);
        if (smoothingOn)
            extrapoler_real.setShift(smoothingFactor);
        extrapoler_real.extrapolate(delta, true);
        // The output frequency grid comes from the real-part extrapolator alone, and the imaginary
        // part is assumed to share it.
        extrapFreq = extrapoler_real.getOutX();
        extrapReal = extrapoler_real.getOutY();

        //---------------------------------
        // Extrapolate the imaginary part data
        //---------------------------------
        ExtrapolateToZero  extrapoler_imag  = 
                        new ExtrapolateToZero(inputFreq,inputImag);
        extrapoler_imag.setOffset(offset);
        extrapoler_imag.extrapolate(delta, false);
        extrapImag = extrapoler_imag.getOutY();
        
        // n0 bounds the region the passes rewrite. Index n0 itself is read as the anchor, so it
        // must be below the array length.
        int n0 = extrapoler_imag.getZeroIndex();
        sampleCount = n0;

        //---------------------
        // reserve memory space
        //---------------------
        if (keepHistory) {
            iterFreq = new double[n0];
            for (int i=0; i< n0; i++) {
                iterFreq[i] = extrapFreq[i];
            }
            iterReal = new double[iterCount+1][];
            iterImag = new double[iterCount+1][];
        }
        
        //-----------------
        // iteration starts
        //-----------------
        int ii = 0;
        iterReal[ii] = new double[n0];
        iterImag[ii] = new double[n0];
        for (int i=0; i<n0; i++) {
            iterReal[ii][i] = extrapReal[i];
            iterImag[ii][i] = extrapImag[i];
        }
        while (ii<iterCount) {
            ii++;
            iterReal[ii] = new double[n0];
            iterImag[ii] = new double[n0];
            
            // Both sums in a pass read extrapReal and extrapImag as they stood at its start,
            // because the arrays are updated only after both sums are done. Each sum is an O(n²)
            // double loop.
            double[] imgFromReal = new double[extrapImag.length];
            for (int i=0; i<imgFromReal.length; i++) {
                double sum = 0.0;
                for (int j=1; j<imgFromReal.length; j++) {
                    // The j=0 term is left out of this sum. Java's % keeps the sign, so negative
                    // odd differences still count: for i=0, j=1, sumKernel=1 and
                    // diffKernel=1/(0-1)=-1, which gives a kernel of 2.
                    double kernel = sumKernel(i, j) - diffKernel(i, j);
                    sum += extrapImag[j] * kernel;
                }
                sum = -2.0 * sum / Math.PI;
                imgFromReal[i] = sum; 
            }

            double[] realFromImg = new double[extrapReal.length];
            for (int i=0; i<realFromImg.length; i++) {
                double sum = 0.0;
                for (int j=1; j<realFromImg.length; j++) {
                    double kernel = sumKernel(i, j) + diffKernel(i, j);
                    sum += extrapReal[j] * kernel;
                }
                
                // For j=0 both kernels equal 1/i, so including j=0 in the loop would weight
                // extrapReal[0] by 2/i. Adding only the sum kernel counts it once.
                sum += extrapReal[0]*sumKernel(i, 0);
                
                sum = -2.0 * sum / Math.PI;
                realFromImg[i] = sum; 
            }
            
            // The offsets make the recomputed curves meet the current data at the junction n0,
            // where values are not rewritten.
            double offsetReal = imgFromReal[n0] - extrapReal[n0];
            double offsetImag = realFromImg[n0] - extrapImag[n0];
            
            for (int i=0; i<n0; i++) {
                extrapReal[i] = imgFromReal[i] - offsetReal ;
                // The imaginary correction ramps from nothing at i=0 toward the full offset at n0;
                // with n0=10, i=5 subtracts half of offsetImag.
                extrapImag[i] = realFromImg[i] - (offsetImag * i / n0) ;
                
                if (keepHistory) {
                    iterReal[ii][i] = extrapReal[i];
                    iterImag[ii][i] = extrapImag[i];
                }
            }
        }
        
        
     
    }

    

    
    
    // kernel term 1/(row+col), non-zero only for odd row+col
    private static double sumKernel(int row, int col) {
        
        double a = 0.0;
        
        // A row+col of 0 is even, so a division by zero never happens; the same holds for
        // diffKernel when row equals col.
        if ((row+col)%2 != 0 ) {
            a = 1.0 / ((row+col));
        }
        return a;
    }

    // kernel term 1/(row-col), non-zero only for odd row-col
    private static double diffKernel(int row, int col) {
        
        double a = 0.0;
        
        if ((row-col)%2 != 0 ) {
            a = 1.0 / ((row-col));
        }
        return a;
    }

    
    /**
     * Demo that loads a network and cuts its samples at a break-off index with ArrayUtil.subArray.
     * It extrapolates them back toward zero frequency, then plots the result and each iteration
     * against the original data.
     */
    public static void main (String[] args) {
        
        ExtrapolateCausal0 test = new ExtrapolateCausal0();
        
        TouchstoneNetwork dataNetwork = new TouchstoneNetwork();
        dataNetwork.readTouchstone("D:\\Temp" + "\\genF_S" + "\\genF_000_mx.s12p");
        
        int shiftLSB = 12;
        
        int pirt = 3;
        
        dataNetwork.normalizeFrequencyUnit();
        double freqScale = dataNetwork.getFrequencyScale();
        double[] freq = dataNetwork.getFrequenciesScaled();
        
        double[] dataReal = dataNetwork.getPortData(pirt, "Real");
        double[] dataImag = dataNetwork.getPortData(pirt, "Imag");
        
        
        
        
        System.out.println("Break-off index: " + shiftLSB + ", freq=" + freq[shiftLSB] );
        double[] freq2 = ArrayUtil.subArray(freq, shiftLSB);
        double[] dataReal2 = ArrayUtil.subArray(dataReal, shiftLSB);
        double[] dataImag2 = ArrayUtil.subArray(dataImag, shiftLSB);
        test = new ExtrapolateCausal0(freq2, dataReal2, dataImag2) ;
        

        double freqNorm;
        int iter = 4;
        // The extrapolation step is 0.85 of the original sample spacing.
        freqNorm = (freq[1]-freq[0])*0.85;
        test.extrapolate(freqNorm, 0.0, iter);
        
        double[] freq2e = test.getExtrapFreq();
        // Private fields are read directly because main is inside the class.
        double[] dataReal2e = test.extrapReal;
        double[] dataImag2e = test.extrapImag;

        
        XYSeries[] data_ts = new XYSeries[2*2];
        data_ts[0] = new XYSeries("U(original)");
        data_ts[1] = new XYSeries("V(original)");
        data_ts[2] = new XYSeries("U(derived)");
        data_ts[3] = new XYSeries("V(derived)");
        
        for (int i=0; i<freq.length; i++) {
            data_ts[0].add(freq[i]/freqScale, dataReal[i]);
            data_ts[1].add(freq[i]/freqScale, dataImag[i]);
        }
        for (int i=0; i<freq2e.length; i++) {
            data_ts[2].add(freq2e[i]/freqScale, dataReal2e[i]);
            data_ts[3].add(freq2e[i]/freqScale, dataImag2e[i]);
        }
        
        EyePlotFrame.setXLabel("Frequency(x" + freqScale + "Hz)");
        EyePlotFrame.setYLabel("S21(real|imag)");
        EyePlotFrame d_frame = new EyePlotFrame(data_ts);
        d_frame.setTitle("Testing Extrapolation Algorithm");
        d_frame.setVisible(true);

        
        
        
        
        double[] iterDataFreq = test.iterFreq;
        double[][] iterDataReal = test.iterReal;
        double[][] iterDataImag = test.iterImag;
        
        
        // Five series per part: the original plus one per plotted pass, matching iter=4. Changing
        // iter requires changing this size.
        data_ts = new XYSeries[5*2];

        int dx=0;
        data_ts[dx+0] = new XYSeries("Original U");
        for(int i=0; i<iter; i++) {
            data_ts[dx+i+1] = new XYSeries("U(Iter " + (i+1) + ")");
        }
        
        dx=5;
        data_ts[dx+0] = new XYSeries("Original V");
        for(int i=0; i<iter; i++) {
            data_ts[dx+i+1] = new XYSeries("V(Iter " + (i+1) + ")");
        }
        
        for (int i=0; i<freq.length; i++) {
            data_ts[0].add(freq[i]/freqScale, dataReal[i]);
            data_ts[5].add(freq[i]/freqScale, dataImag[i]);
        }

        for (int i=0; i<iter; i++) {
            for (int j=0; j<iterDataFreq.length; j++) {
                // Plots history rows 0 to iter-1, so the label "Iter i+1" marks row i and the last
                // row, iter, is not drawn. Real series sit at indices 1..iter and imaginary series
                // at iter+2..2*iter+1, which is 6..9 after the original at dx=5.
                data_ts[i+0+1].add(iterDataFreq[j]/freqScale, iterDataReal[i][j]);
                data_ts[i+0+2+iter].add(iterDataFreq[j]/freqScale, iterDataImag[i][j]);
            }
            // The first original sample is appended to each curve.
            data_ts[i+0+1].add(freq[0]/freqScale, dataReal[0]);
            data_ts[i+0+2+iter].add(freq[0]/freqScale, dataImag[0]);
        }
        
        EyePlotFrame.setXLabel("Frequency(x" + freqScale + "Hz)");
        EyePlotFrame.setYLabel("S11(real|imag)");
        EyePlotFrame i_frame = new EyePlotFrame(data_ts);
        i_frame.setTitle("Testing Extrapolation Convergence");
        i_frame.setVisible(true);
        
        
        
        
        
    }
    
}

package com.zaldavio.dsp;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.hifreq.TouchstoneNetwork;

import org.jfree.data.xy.XYSeries;

/**
 * Generalized Pencil of Function Utility Program
 */
public class GPOF0_Plot
{
  private GPOF0 gpof;       
  private String title;       
  private double timeStep;    
  

  public GPOF0_Plot()
  {
  }

  /**
   * Construct a plot window to show the fitted responses
   *  @param gpof: GPOF0 object
   */
  public GPOF0_Plot(GPOF0 gpof , double timeStep , String title )
  {
 
    this.gpof = gpof;
    this.timeStep = timeStep;
    this.title = title;
  }

  /**
   * plot the time-domain impulse response.
   */
  public final void plotImpulse( double taperPercent , int taperPoints  )
  {
    double endTime, startTime;
    double minFreq = 0.0;
    double maxFreq = 0.0;    

   // determine freq. range
   GpofTerm[] terms = gpof.getResidues();
    // Each pole's frequency is -Im(exponent)/(2π); the loop keeps the smallest and largest. With
    // no terms both stay 0, so the plotted range collapses to one point.
    for (int i = 0; i < terms.length; i++)
    {
      double freq = -terms[i].exponent.im  / ( 2* Math.PI );
      if (i == 0) {
          minFreq = freq;
          maxFreq = freq;
      }
      else {
        if (freq < minFreq) {
           minFreq = freq;
        }
        if (freq > maxFreq) {
           maxFreq = freq;
        }
      }
    }

   // determine duration, 10% of max_freq - min_freq before and after the range
    endTime = 0.1*Math.abs(maxFreq-minFreq);
    // endTime briefly holds a margin of 10% of the span on each side. For example, frequencies 1
    // to 3 give a margin of 0.2 and a range of 0.8 to 3.2.
    startTime = minFreq - endTime;
    endTime = maxFreq + endTime;
    
    // build the impulse response
    XYSeries[] responses = new XYSeries[1];
    responses[0] = new XYSeries(title);

    // Dividing by 499.0 rather than 500 makes the first and last of the 500 samples land exactly
    // on startTime and endTime.
    for (int i = 0; i < 500; i++)
    {
       // respond is complex; impulse is real signal
      double time = startTime+(i/499.0)*(endTime-startTime); 
      double respond=0.0;
      // sum up all the pole terms
      for (int n = 0; n < terms.length; n++)
      {
        double alpha = terms[n].coeff.re;
        double beta  = terms[n].coeff.im;
        double gamma = -terms[n].exponent.re / ( 2* Math.PI );
        double center = -terms[n].exponent.im / ( 2* Math.PI );

        // Each pole adds a Lorentzian of half-width gamma centred on its frequency, weighted by
        // the residue's real and imaginary parts and divided by π.
        respond+=(alpha * gamma - beta * (time-center))/((time-center)*(time-center)+gamma*gamma)/Math.PI;
      }
      responses[0].add(time,respond);
    }

       EyePlotFrame.setPlotTitle(this.title);
       // The axis label shows 1/timeStep as its unit text.
       EyePlotFrame.setXLabel("Time (" + 1.0/timeStep + ")");
       EyePlotFrame.setYLabel("Impulse");
       EyePlotFrame frame = new EyePlotFrame(responses);
       frame.setVisible(true);
 }


 //default plot main
  public static void main(String[] args)
   {
     // read a Touchstone files
    String fileName = "S:\\temp\\D_temp\\VNA_TDR\\DATA00.S1";
    TouchstoneNetwork filterNetwork = new TouchstoneNetwork();
      // test if the file is a Touchstone file or a CITI file
    int index = fileName.lastIndexOf('.');
      // Only the character after the last '.' is checked: s/S or t/T means Touchstone, and
      // anything else is read as CITI. With no dot, index is -1 and the first character is tested.
      if ((fileName.charAt(index+1) == 's') || (fileName.charAt(index+1) == 'S') ||
                  (fileName.charAt(index+1) == 't') || (fileName.charAt(index+1) == 'T') ) {
          filterNetwork.readTouchstone(fileName);
      } else {
          filterNetwork.readCitiFile(fileName);
      }
      filterNetwork.normalizeFrequencyUnit();
      // linear sampling step based on the max frequency
      double[] f = filterNetwork.getFrequenciesScaled();
      double max_freq=f[f.length-1];
      // 400 steps of this size add up to max_freq, so 401 points span the frequency axis.
      double step = max_freq / 400;
      GPOF0.setToleranceExponent(2);
      filterNetwork.cacheValue(0,0);

      filterNetwork.resampleLinear(401,step);
      GPOF0[] g = filterNetwork.getGpofModels();
      
       //  define time step
      double timeStep = filterNetwork.getUnitScale();


       // plot the Impulse response
      GPOF0_Plot plt = new GPOF0_Plot(g[0],timeStep,"S11 response");
 
       plt.plotImpulse(0.1,500);

  }
    
  
}

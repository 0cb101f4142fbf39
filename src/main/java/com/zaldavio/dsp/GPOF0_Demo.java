/*
 * Builds a small Swing window with a combo box of fourteen numbered scenarios and, for the chosen
 * one, runs a GPOF0 fit or a transform and plots the result against a reference. runSelectedDemo
 * reads the combo index and resets GPOF0's static algorithm, auto-order and tolerance settings,
 * then branches on the index. Cases 0, 2, 3 and 4 fit sequences built in code and compare fitted
 * values, spectra or time functions with closed forms. The other cases read network, TDR or HSPICE
 * files, resample them, and turn GPOF0 models or an inverse Fourier transform into impedance,
 * voltage or pulse curves that are overlaid on measured or simulated traces. The static fields
 * scenarioSelector, targetPointCount and sampleStride are shared across runs, and sampleStride
 * keeps whatever value the last scenario assigned.
 */
package com.zaldavio.dsp;

import Jampack.Z;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.gui.PtPlotFrame;
import com.zaldavio.hifreq.Excitation;
import com.zaldavio.hifreq.ExtrapolateCausal0;
import com.zaldavio.hifreq.TouchstoneNetwork;
import com.zaldavio.hspice.HSimData;
import com.zaldavio.td.TDRdata;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jfree.data.xy.XYSeries;

/* A demo class of GPOF
 */

public class GPOF0_Demo {
    //default values
	private static int targetPointCount = 50, sampleStride = 4;
	/**
	 * Created in main and read by runSelectedDemo; it stays null until main has run, so calling
	 * runSelectedDemo first throws a NullPointerException at getSelectedIndex.
	 */
	private static JComboBox scenarioSelector;

    /**
     * Builds the selector window: the scenario combo box stretched across the centre and a Show
     * button on the right; nothing is computed here.
     */
    public static void main(String[] args) {
    	// Each label's array position is the switch case it runs, and its leading number repeats
    	// that index; inserting or reordering labels without renumbering the cases would run the
    	// wrong scenario.
    	String[] labels = {
    			"0: GPOF on real signal",
    			"1: freq-domain extrapolation",
    			"2: GPOF on complex signal",
    			"3: forward Fourier X'form",
    			"4: inverse Fourier X'form",
    			"5: VNA vs. TDR",
    			"6: VNA => pulse response",
    			"7: S-LINPAR => TDR",
    			"8: several VNA/TDR data",
    			"9: HSPICE/GPOF pulse (Board1)",
    			"10: HSPICE/GPOF pulse (LC-ladder)",
    			"11: VNA/TDR from long channel",
    			"12: VNA/TDR from BP/LC channel",
    			"13: VNA/TDR from Requa test package"
    	};

    	// set up the frame
        JPanel topPanel = new JPanel( new BorderLayout() );

        // Kept in a static field rather than a local so that runSelectedDemo, which takes no
        // parameters, can read the current choice.
        scenarioSelector = new JComboBox();
        // Items are added in array order, so combo index ii maps to labels[ii]; the default combo
        // model selects the first item added, so index 0 is chosen until the user picks another.
        for (int ii = 0; ii < labels.length; ii++)
        {
        	scenarioSelector.addItem(labels[ii]);
        }
        topPanel.add(scenarioSelector, BorderLayout.CENTER);

        JButton showButton = new JButton("Show");
        // The button is the only control given a listener; the combo box has none, so picking a
        // scenario does nothing by itself.
        showButton.addActionListener(new DemoActionListener());
        // EAST keeps the button at its preferred width while CENTER gives the combo all the
        // remaining width.
        topPanel.add(showButton, BorderLayout.EAST);

    	JFrame theFrame = new JFrame();
    	theFrame.getContentPane().add(topPanel);
    	theFrame.setTitle("GPOF Demo");
    	// EXIT_ON_CLOSE ends the whole JVM when this selector window closes, taking any plot
    	// frames still open with it.
    	theFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    	// pack sizes the frame to the preferred sizes of the combo and button, and it is called
    	// before setVisible so the window first appears at that size.
    	theFrame.pack();
    	theFrame.setVisible(true);
    }

    /**
     * Runs the scenario at the combo's current index. Every case builds its own XYSeries and
     * frames, so pressing Show again opens new windows instead of replacing old ones. Cases share
     * only GPOF0's static settings and this class's static fields, and the file-reading cases
     * depend on their hard-coded paths.
     */
    static void runSelectedDemo()
    {
    	// call GPOF routine and plot
        GPOF0.selectAlternateAlgorithm(1);
        // An index of -1 (no selection) or any value past 13 falls through to the default branch
        // and does nothing.
        int selectedTest = scenarioSelector.getSelectedIndex();
        // GPOF0's settings are static and outlive one run, so they are reset on every press;
        // without this, case 1 turning auto order off, or case 4 setting exponent 2, would change
        // the next scenario's fit.
        GPOF0.setAutoOrder(selectedTest != 2 && selectedTest != 3);  // the time-domain fits keep their exponents
        GPOF0.setToleranceExponent(6);  // GPOF0's default, as in a fresh window; the cases that need another set it
        switch (selectedTest)
        {
        // Fits a fixed real sequence of 100 samples at unit spacing and overlays the fitted real
        // and imaginary parts on it; the input has zero imaginary part, so any S[2] value away
        // from zero is imaginary content added by the fit.
        case 0:
        {
	        // Must not exceed sampleSeq.length, which is 100; a larger value throws
	        // ArrayIndexOutOfBoundsException in the fill loop, while a smaller one fits only a
	        // prefix.
	        final int       numGPOF = 100;

	        // Test the GPOF routine
	        double sampleSeq[] = { // the sample sequence
	            -1.0,  -0.9039239022952824,  -0.8170784211407314,  -0.7385767149187981,
	            -0.6676171462938303,  -0.6034750961171595,  -0.5454955638202436,  -0.4930864787331598,
	            -0.44571265402551763,  -0.402890321529133,  -0.3641821916336149,  -0.32919298780790557,
	            -0.29756541014756543,  -0.2689764867286835,  -0.24313427550946684,  -0.2197748831002536,
	            -0.19865976995847076,  -0.179573314489944,  -0.16232061118184818,  -0.14672548028245147,
	            -0.13262866870306303,  -0.11988622377030095,  -0.10836802322189587,  -0.09795644643476187,
	            -0.08854517331628882,  -0.08003809859347188,  -0.07234835041290566,  -0.06539740322986021,
	            -0.05911427592751333,  -0.05343480697775792,  -0.04830099924173013,  -0.043660427719346195,
	            -0.03946570419995252,  -0.035673993347252395,  -0.03224657527690433,  -0.029148450159957952,
	            -0.026347980814448738,  -0.02381656963539773,  -0.021528366564116053,  -0.01946000511467906,
	            -0.01759036376194685,  -0.015900350254492532,  -0.014372706649902672,  -0.012991833081525378,
	            -0.01174362845702136,  -0.010615346461976682,  -0.009595465398126373,  -0.008673570527013752,
	            -0.007840247717611626,  -0.007086987311865175,  -0.006406097226458327,  -0.005790624403423195,
	            -0.005234283807468586,  -0.004731394244968012,  -0.00427682034920893,  -0.0038659201394728076,
	            -0.003494497618434182,  -0.003158759923816599,  -0.0028552785967502457,  -0.002580954571314682,
	            -0.002332986527749615,  -0.0021088422861657526,  -0.0019062329486362532,  -0.001723089525615123,
	            -0.00155754180799815,  -0.0014078992690737383,  -0.0012726338013398079,  -0.0011503641118999592,
	            -0.001039841617089058,  -0.0009399376922881779,  -0.0008496321467275528,  -0.0007680028055854866,
	            -0.0006942160929985586,  -0.0006275185198194417,  -0.0005672289891977492,  -0.0005127318414106384,
	            -0.00046347056691895005,  -0.0004189421234483841,  -0.00037869179906333526,  -0.0003423085687765512,
	            -0.0003094208972776129,  -0.00027969294491888777,  -0.0002528211382155407,  -0.00022853106983852626,
	            -0.00020657469644415653,  -0.00018672780572526516,  -0.00016878772681821718,  -0.00015257126068507308,
	            -0.00013791280933656192,  -0.0001246626847920104,  -0.00011268558050780087,  -0.00010185918966502047,
	            -9.20729562066405e-05,  -8.322694587016918e-05,  -7.523082568708162e-05,  -6.800294152796305e-05,
	            -6.14694842735143e-05,  -5.556373609659349e-05,  -5.0225389158537976e-05,  -4.539992976248485e-05};
	        
	        XYSeries        S[];
	        Vector          v; // a Vector of Z
	        int             i;
	        GPOF0 fit;

	        // initialize S and v with the sample sequence
	        S    = new XYSeries[3];
	        S[0] = new XYSeries("Original Sequence");
	        v    = new Vector();
	        
	        for (i=0;i<numGPOF;i++)  // add elements to vector
	        {
	            // GPOF0 is given a Vector of Jampack Z, so each real sample becomes a complex
	            // value with zero imaginary part; sample i is plotted at x = i, matching the
	            // spacing of 1.0 passed to the constructor below.
	            v.addElement( new Z(sampleSeq[i]) );

	            // Add original points to the series
	            S[0].add( (double)i, sampleSeq[i] );
	        }
	 
	        // do approximation using GPOF
	        fit = new GPOF0( v, -1, 1.0, 1);

        	// Called before report is printed and evaluate is sampled; every case that builds a
        	// GPOF0 directly keeps this order.
        	fit.fit();
	
	        // Add fitted points to the series
	        System.out.println( fit.report );
	        
			Complex calculatedValue = new Complex(0.0);  // calculate value by series of exponentials
	        S[1] = new XYSeries("Approx-real");
	        S[2] = new XYSeries("Approx-imag");
	
	        // Samples the model at the same abscissae 0 to 99 as the data, so each fitted point
	        // sits directly over its original point.
	        for( i=0; i< numGPOF; i++ )
	        {
	             calculatedValue = fit.evaluate( (double)i );
	             S[1].add( (double)i, calculatedValue.real() );
	             S[2].add( (double)i, calculatedValue.imag() );
	        }
	
	        // plot the original sequence and approximation
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Function value" );
	        EyePlotFrame frame = new EyePlotFrame( S );     // S[0] - original sequence
	                                                        // S[1] - approximation real, S[2] - approximation imag
	        frame.setTitle( "Testing GPOF routine" );
	        frame.setVisible(true);
        }
        break;
        
        // Reads a one-port file and resamples S11 onto 2N-1 evenly spaced points that end at the
        // last measured frequency, then overlays a thinned copy of the resampled real and
        // imaginary parts on the original data.
        case 1:
        {
			// Test the frequency-domain interpolation
	        String startingSnPFile = "S:\\temp\\D_temp\\2P2N.S1";
	
			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
	        // The format is chosen from the first character after the last dot: 's', 'S', 't' or
	        // 'T' means Touchstone, anything else means CITI. For 2P2N.S1 that character is 'S'. A
	        // name with no dot gives lastdot = -1, so the path's first character is tested, and a
	        // trailing dot throws StringIndexOutOfBoundsException. The same check recurs in every
	        // file-reading case.
	        int  lastdot = startingSnPFile.lastIndexOf('.');
	
			if ((startingSnPFile.charAt(lastdot+1) == 's')
				 || (startingSnPFile.charAt(lastdot+1) == 'S')
				 || (startingSnPFile.charAt(lastdot+1) == 't')
				 || (startingSnPFile.charAt(lastdot+1) == 'T'))
			{
				   snpFile.readTouchstone(startingSnPFile);
			}
			else
			{
				   snpFile.readCitiFile(startingSnPFile);
			}
	
			// Every file-reading case except case 12 calls this right after reading and before
			// getFrequenciesHz; the x values plotted below are divided by getUnitScale to show
			// them in the unit named by getFrequencyUnit.
			snpFile.normalizeFrequencyUnit();
			double[] f1Array = snpFile.getFrequenciesHz();
	
			// Read before resampleLinear and paired with f1Array; the same calls after resampling
			// are paired with f2Array, so the two pairs must not be mixed.
			double[] s11Re = snpFile.getPortData(0, "Real");
			double[] s11Im = snpFile.getPortData(0, "Imag");
	
			// try to do frequency-domain extrapolation
			GPOF0.setAutoOrder( false );
			// Auto order off and tolerance 3 hold for any GPOF0 fit made while this case runs;
			// runSelectedDemo resets both on the next press.
			GPOF0.setToleranceExponent( 3 );
	
			// For N measured points this is 2N-1; for example, N = 201 gives 401.
			int interpolatedPointCount = 2*f1Array.length-1;

			// Dividing the last frequency by count-1 makes count points step exactly up to it: a
			// last frequency of 20 GHz with 401 points gives a 50 MHz step, and 400 steps reach 20
			// GHz.
			double deltaFreq = (f1Array[f1Array.length-1] / (interpolatedPointCount-1));

			snpFile.cacheValue(0, 0.07);  // apply convergence factor

			snpFile.resampleLinear(interpolatedPointCount, deltaFreq);
	
			// Read after resampling and used only to scale x values for plotting.
			double freqMultiplier = snpFile.getUnitScale();
			String freqUnit = snpFile.getFrequencyUnit();

			double[] f2Array = snpFile.getFrequenciesHz();
	
			double[] s11ReExt = snpFile.getPortData(0, "Real");
			double[] s11ImExt = snpFile.getPortData(0, "Imag");
	
			// Add original points to the series
	        XYSeries[] S = new XYSeries[4];
	        S[0] = new XYSeries("Original Sequence (Real)");
	        S[1] = new XYSeries("Original Sequence (Imag)");
	
			// The original points use f1Array, the pre-resampling frequencies, so both curve sets
			// share one axis in the file's unit.
			for (int ii = 0; ii < f1Array.length; ii++)
			{
				S[0].add(f1Array[ii]/freqMultiplier, s11Re[ii] );
				S[1].add(f1Array[ii]/freqMultiplier, s11Im[ii] );
			}


			// Plot a subset of the interpolated points
			sampleStride = f2Array.length / targetPointCount;
	
			S[2] = new XYSeries("GPOF resampled-real");
			S[3] = new XYSeries("GPOF resampled-imag");

			for( int ii = 0; ii < f2Array.length; ii++ )
			{
				// Keeps the first point, the last point, and every sampleStride-th one. With 401
				// points, sampleStride = 401/50 = 8, giving indices 0, 8, ..., 400, which is 51
				// points. Fewer than targetPointCount points makes sampleStride 0, and the modulo
				// at index 1 then throws ArithmeticException.
				if ((ii == 0) || (ii == f2Array.length-1) || ((ii % sampleStride) == 0))
				{
			         S[2].add(f2Array[ii]/freqMultiplier, s11ReExt[ii]);
			         S[3].add(f2Array[ii]/freqMultiplier, s11ImExt[ii]);
				}
			}
	
	        // plot the original sequence and approximation
	        EyePlotFrame.setXLabel( "Frequency (" + freqUnit + ")" );
	        EyePlotFrame.setYLabel( "Function value" );
	        EyePlotFrame frame = new EyePlotFrame( S );     // S[0] -- real; S[1] -- imag
	        frame.setTitle( "Testing GPOF routine" );
	        frame.setVisible(true);
        }
        break;
        
        // Samples x(t) = w1·e^(w2 t) + r1·e^(r2 t) at 101 points from t = 0 to 10 in steps of 0.1,
        // fits it with auto order off, and overlays the fitted real and imaginary parts; at t = 0
        // the sum is w1 + r1 = 3 + i.
        case 2:
        {

			// Test GPOF on a complex signal

			final double dt = 0.1;

	        // w1 and r1 are the amplitudes and w2 and r2 the exponents of the two terms; the loop
	        // multiplies w2 and r2 by t before exponentiating.
	        Z w1  = new Z( 1.0,  2.0);
	        Z w2  = new Z(-1.0,  1.0);
	        Z r1  = new Z( 2.0, -1.0);
	        Z r2  = new Z(-2.0,  3.0);

	        // Add original points to the series
	        XYSeries[] S = new XYSeries[4];
	        S[0] = new XYSeries("Original Sequence - Real");
	        S[1] = new XYSeries("Original Sequence - Imag");
	
	
			Vector v = new Vector();
			// exp1 to exp4 are scratch values that Times overwrites in place on every pass; none
			// of them is stored in the Vector, so reusing them across iterations leaves earlier
			// samples unchanged.
			Z exp1 = new Z();
			Z exp2 = new Z();
			Z exp3 = new Z();
			Z exp4 = new Z();
			Z datum = new Z();
			int exampleCount = 101;

			for (int ii = 0; ii < exampleCount; ii++)
			{
				// A new Z is needed for each sample because the Vector stores the reference;
				// reusing one datum would leave every element pointing at the last value written.
				datum = new Z();
				// Times writes the product of its arguments into the receiver, so exp1 = t·w2 and
				// exp2 = e^(exp1)·w1; exp3 and exp4 do the same for r2 and r1, and Plus stores
				// their sum in datum.
				exp1.Times( ii*dt, w2 );
				exp2.Times( Zop.exp(exp1), w1 );
		
				exp3.Times( ii*dt, r2 );
				exp4.Times( Zop.exp(exp3), r1 );
				datum.Plus( exp2, exp4 );
		
				v.addElement( datum );
		
				S[0].add( ii*dt, datum.re );
				S[1].add( ii*dt, datum.im );
			}

	        // do approximation using GPOF
	  		GPOF0 fit = new GPOF0( v, -1, dt, 1);
	        fit.fit();
	
	        // Add fitted points to the series
	        System.out.println( fit.report );

	        Complex calculatedValue = new Complex(0.0);  // calculate value by series of exponentials
			
	        S[2] = new XYSeries("Approx - Real");
	        S[3] = new XYSeries("Approx - Imag");
	
			for (int ii = 0; ii < exampleCount; ii++)
			{
				 // Evaluated at ii*dt, the same abscissae as the samples, matching the dt passed
				 // as the spacing argument.
				 calculatedValue = fit.evaluate(ii * dt);
			     S[2].add( ii*dt, calculatedValue.real() );
			     S[3].add( ii*dt, calculatedValue.imag() );
			}
	
	        // plot the original sequence and approximation
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Function value" );
	        EyePlotFrame frame = new EyePlotFrame( S );     // S[0], S[1] - original sequence
	                                                        // S[2], S[3] - approximation
	        frame.setTitle( "Testing GPOF routine" );
	        frame.setVisible(true);

        }
        break;
        
        // Fits the real time function x(t) = e^(-t)(t + sin 0.6t) over t = 0 to 20, plots the fit
        // against it, then compares fit.spectrum with the closed-form Fourier transform of x.
        case 3:
        {

			// Test Forward Fourier Transform

	        // Add original points to the series
	        XYSeries[] S = new XYSeries[4];
	        S[0] = new XYSeries("Analytical (Time) - Real");
	        S[1] = new XYSeries("Analytical (Time) - Imag");
	
			Vector v = new Vector();
			Z datum = new Z();

			double xx;
			double dt = 0.1;
			int sampleCount = 201;

			for (int ii = 0; ii < sampleCount; ii++)
			{
				xx = ii * dt;
				// Real-valued, so S[1], the imaginary part of the original, stays at zero.
				datum = new Z(Math.exp(-1*xx) * (xx + Math.sin( 0.6 * xx )));

				v.addElement( datum );
		
				S[0].add( xx, datum.re );
				S[1].add( xx, datum.im );
			}

	        // do approximation using GPOF
			GPOF0.setToleranceExponent( 6 );
	  		GPOF0 fit = new GPOF0( v, -1, dt, 1);
	        fit.fit();
	
	        // Add fitted points to the series
	        System.out.println( fit.report );

	        S[2] = new XYSeries("GPOF (Time) - Real");
	        S[3] = new XYSeries("GPOF (Time) - Image");
	
			for (int ii = 0; ii < sampleCount; ii++)
			{
				xx = ii * dt;
				S[2].add( xx, fit.evaluate(xx).real() );
				S[3].add( xx, fit.evaluate(xx).imag() );
			}
	
	        // plot the original sequence and approximation
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Y value" );
	        EyePlotFrame frame = new EyePlotFrame( S );     // S[0], S[1] - original sequence
	                                                        // S[2], S[3] - approximation
	        frame.setTitle( "Testing GPOF routine" );
	        frame.setVisible(true);

			// re-construct 2nd order transfer function
			XYSeries[] P = new XYSeries[4];
	        P[0] = new XYSeries("Analytical - Real");
	        P[1] = new XYSeries("Analytical - Imag");
	        P[2] = new XYSeries("Semi-Analytical - Real");
	        P[3] = new XYSeries("Semi-Analytical - Imag");

			Complex rtf = new Complex();
			Complex handyVarNum = new Complex();
			Complex handyVarDen = new Complex();
			Complex oneVal = new Complex(1.0);

			// A spacing of 1/201 makes the 201 frequencies run from 0 to 200/201, just under 1.
			double deltaFreq = 1.0 / 201;
			double freq, w;

			for (int ii = 0; ii < 201; ii++)
			{
				freq = ii * deltaFreq;
				// w is the angular frequency 2πf, the variable the closed forms below are written
				// in.
				w = freq * (2 * Math.PI);
				// These are the denominators (1+jw)² + 0.36 and (1+jw)² expanded into real and
				// imaginary parts: 1 + 0.36 − w² + j2w and 1 − w² + j2w.
				handyVarNum = new Complex(1 + 0.6*0.6 - (w*w), 2*w);
				handyVarDen = new Complex((1-(w*w)), 2*w);
				// rtf = 0.6/((1+jw)²+0.36) + 1/(1+jw)², the Fourier transforms of e^(-t) sin 0.6t
				// and t·e^(-t), so it is the transform of the sequence fitted above; at f = 0 it
				// equals 0.6/1.36 + 1 ≈ 1.441.
				rtf = (new Complex(0.6)).divide(handyVarNum).plus(oneVal.divide(handyVarDen));
				P[0].add( freq, rtf.real() );
				P[1].add( freq, rtf.imag() );
				// spectrum is sampled at the same f, so each semi-analytical point lines up with
				// its analytical one.
				P[2].add( freq, fit.spectrum(freq).real() );
				P[3].add( freq, fit.spectrum(freq).imag() );
			}
	
	        // plot the analytical and GPOF-based spectrum
	        EyePlotFrame.setXLabel( "Frequency" );
	        EyePlotFrame.setYLabel( "Function value" );
	        EyePlotFrame frame1 = new EyePlotFrame( P );
	        frame1.setTitle( "Testing GPOF-Fourier routine" );
	        frame1.setVisible(true);
        }
        break;
        
        // Reverses case 3: it samples a closed-form spectrum H at 101 points from f = 0 to 2 in
        // steps of 0.02, fits it with GPOF0, plots the fit against H, then compares fit.density
        // with the time function whose transform is H.
        case 4:
        {

			// 2nd order frequency-domain transfer function
			XYSeries[] P = new XYSeries[4];
			Complex rtf = new Complex();
			Complex handyVarNum = new Complex();
			Complex handyVarDen = new Complex();
			Complex symC0 = new Complex(0.3);

	        P[0] = new XYSeries("Analytical (Freq) - Real");
	        P[1] = new XYSeries("Analytical (Freq) - Imag");

			double deltaFreq = 0.02;
			double freq, w;
	        Vector v = new Vector();
	        Z warp;

			for (int ii = 0; ii < 101; ii++)
			{
				freq = ii * deltaFreq;
				w = freq * (2 * Math.PI);
				handyVarNum = new Complex(5.0-(w*w), 2*w);
				handyVarDen = new Complex((1-(w*w)), 2*w);
				// H = 2/((1+jw)²+4) + 0.3/(1+jw)², since (1+jw)² + 4 expands to 5 − w² + j2w; at f
				// = 0 it equals 2/5 + 0.3 = 0.7 with zero imaginary part.
				rtf = (new Complex(2.0)).divide(handyVarNum).plus(symC0.divide(handyVarDen));
				// Copied from Complex into Jampack Z because the GPOF0 constructor is given a
				// Vector of Z.
				warp = new Z( rtf.real(), rtf.imag() );
				v.addElement( warp );

				P[0].add( freq, rtf.real() );
				P[1].add( freq, rtf.imag() );
			}

			// use GPOF to do inverse FFT of the rtf - want step response
			GPOF0.setToleranceExponent( 2 );
	  		// The frequency step is passed as the spacing, and the fit is then evaluated at freq
	  		// values in the loop below.
	  		GPOF0 fit = new GPOF0( v, -1, deltaFreq, 1);
	        fit.fit();
	
	        // Add fitted points to the series
	        System.out.println( fit.report );
     
			int sampleCount = 101;
			// 101/50 is 2 in integer division, so both thinned curves keep every even index from 0
			// to 100, which already includes the last point.
			sampleStride = sampleCount / targetPointCount;

	        P[2] = new XYSeries("GPOF (Freq) - Real");
	        P[3] = new XYSeries("GPOF (Freq) - Image");

			for (int ii = 0; ii < sampleCount; ii++)
			{
				freq = ii * deltaFreq;
				if ((ii == 0) || (ii == sampleCount-1) || ((ii % sampleStride) == 0))
				{
					P[2].add( freq, fit.evaluate(freq).real() );
					P[3].add( freq, fit.evaluate(freq).imag() );
				}
			}

	        // plot the original spectrum and approximation
	        EyePlotFrame.setXLabel( "Frequency" );
	        EyePlotFrame.setYLabel( "Y value" );
	        EyePlotFrame frame = new EyePlotFrame( P );
	        frame.setTitle( "Testing GPOF routine" );
	        frame.setVisible(true);

			// plot the time-domain step-response
			XYSeries[] T = new XYSeries[4];
			T[0] = new XYSeries("Analytical (Time) - Real");
			T[1] = new XYSeries("Analytical (Time) - Imag");
			T[2] = new XYSeries("Semi-Analytical - Real");
			T[3] = new XYSeries("Semi-Analytical - Imag");

			double deltaTime = 0.1;
			Z stepValue = new Z();
			for (int ii = 0; ii < sampleCount; ii++)
			{
				double xx = ii * deltaTime;
				// e^(-t)(0.3t + sin 2t) transforms to H term by term: 0.3t·e^(-t) gives
				// 0.3/(1+jw)², and e^(-t) sin 2t gives 2/((1+jw)²+4).
				stepValue = new Z(Math.exp(-1*xx) * (0.3*xx + Math.sin(2.0*xx)));
				T[0].add( xx, stepValue.re );
				T[1].add( xx, stepValue.im );

				if ((ii == 0) || (ii == sampleCount-1) || ((ii % sampleStride) == 0))
				{
					// density yields a single real value here, so the imaginary series is held at
					// zero to keep four curves parallel to T[0] and T[1].
					T[2].add( xx, fit.density(xx) );
					T[3].add( xx, 0.0 );
				}
			}
	
	        // plot the analytical and GPOF-based time response
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Function value" );
	        EyePlotFrame frame1 = new EyePlotFrame( T );
	        frame1.setTitle( "Testing GPOF-InverseFourier routine" );
	        frame1.setVisible(true);

        }
        break;

        // Overlays a measured TDR impedance trace with two impedance curves from the VNA file: the
        // file is resampled, GPOF0 models are taken from it, and fits[0] and fits[3] are passed
        // through cumulativeIntegral and mapped to ohms.
        case 5:
        {
	        XYSeries[] S = new XYSeries[3];
   
			String inBoardSnPFile = "S:\\temp\\D_temp\\VNA021204_TSB\\Chip21_biased\\DQ0P_0N.S1";

			String snPFile = "S:\\temp\\D_temp\\TDR021604_TSB\\Single_ended\\Chip02_biased\\0P_R1.TXT";
			TDRdata tdr = new TDRdata();
			// findTimeSeq and findYseq both read the same file before any getter is called; the
			// arrays returned below come from those two calls.
			tdr.findTimeSeq(snPFile);
			tdr.findYseq(snPFile);
			double []timeSeq = tdr.get_timeSeq();
			double []zSeq = tdr.get_zSeq();

			//calculate the step-response of measured TDR data
	        S[0] = new XYSeries("TDR measured");

			// Subtracted from every measured time, shifting the trace 1.11 ns earlier on the
			// shared time axis.
			double timeOffset = 1.11E-9;
			int numSamplePoints = timeSeq.length;

			for (int ii=0; ii<numSamplePoints; ii++)
			{
				S[0].add( timeSeq[ii]-timeOffset, zSeq[ii] );
			}

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			
			// do frequency extrapolation
			int interpolationLimit = 2*freqs.length-1;
			// Uses the same 2N-1 grid as case 1, ending at the last measured frequency, but with
			// no cacheValue call.
			double deltaFreq = (freqs[freqs.length-1] / (interpolationLimit-1));
			snpFile.resampleLinear(interpolationLimit, deltaFreq);
			// Models are read after resampling; fits[0] and fits[3] are used below, so the network
			// must supply at least four, or indexing throws.
			GPOF0[] fits = snpFile.getGpofModels();
			double freqMultiplier = snpFile.getUnitScale();

	        S[1] = new XYSeries("TDR waveform (GPOF-P)");
	        S[2] = new XYSeries("TDR waveform (GPOF-N)");
	        double w, stepValue, tval;
			// 1250 steps of 2 ps cover 0 to 2.498 ns.
			numSamplePoints = 1250;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * 2E-12;
				// Both time arguments are multiplied by freqMultiplier, the inverse of the
				// division applied to frequencies for plotting in case 1. gammaToImpedance then
				// maps the result to ohms against 50: a value of 0 gives 50 Ω and 0.2 gives 75 Ω.
				stepValue = gammaToImpedance(fits[0].cumulativeIntegral(tval*freqMultiplier, 1.8E-10*freqMultiplier), 50);
				w = gammaToImpedance(fits[3].cumulativeIntegral(tval*freqMultiplier, 1.8E-10*freqMultiplier), 50);
		
				S[1].add( tval, stepValue );
				S[2].add( tval, w );
			}
	
	        PtPlotFrame.setDefaultXLabel( "Time" );
	        PtPlotFrame.setDefaultYLabel( "Z (ohm)" );
	        PtPlotFrame frame = new PtPlotFrame( S );
	        frame.setTitle( "TDR using GPOF" );
	        frame.setVisible(true);
        }
        break;
        
        // Reads a four-port file and computes two responses in volts with intervalIntegral, from
        // fits[2] and fits[7], so the network must yield at least eight models.
        case 6:
        {
	        String inBoardSnPFile = "S:\\temp\\D_temp\\sbsx_diff.s4p";

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			
			// do frequency extrapolation
			int interpolationLimit = 2*freqs.length-1;
			double deltaFreq = (freqs[freqs.length-1] / (interpolationLimit-1));
			snpFile.resampleLinear(interpolationLimit, deltaFreq);
			GPOF0[] fits = snpFile.getGpofModels();
			double freqMultiplier = snpFile.getUnitScale();

	        XYSeries[] S = new XYSeries[2];
	        S[0] = new XYSeries("pluse response (P-rail)");
	        S[1] = new XYSeries("pulse response (N-rail)");
	        double response1, response2, tval;
	        double convergenceFactor = 0.1;
			int numSamplePoints = 200;
			double bitLength = 2.0E-10;
			double deltaTime = 6.0E-11;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * 5.0E-12;
				// After tval, every argument is scaled by freqMultiplier: 6 ps (deltaTime ×
				// convergenceFactor), 60 ps, and the 200 ps bit length. The 200 samples at 5 ps
				// steps cover 0 to 995 ps, just under five bit lengths.
				response1 = fits[2].intervalIntegral(tval*freqMultiplier, freqMultiplier*deltaTime*convergenceFactor, freqMultiplier*deltaTime, freqMultiplier*bitLength);
				response2 = fits[7].intervalIntegral(tval*freqMultiplier, freqMultiplier*deltaTime*convergenceFactor, freqMultiplier*deltaTime, freqMultiplier*bitLength);
		
				S[0].add( tval, response1 );
				S[1].add( tval, response2 );
			}
	
	        PtPlotFrame.setDefaultXLabel( "Time" );
	        PtPlotFrame.setDefaultYLabel( "V (volt)" );
	        PtPlotFrame frame = new PtPlotFrame( S );
	        frame.setTitle( "Time-domain response using GPOF" );
	        frame.setVisible(true);
        }
        break;
        
        // A single-curve version of case 5's GPOF path: fits[0] passes through cumulativeIntegral
        // with a 50 ps second argument and is mapped to ohms against 50 over 0 to 2.498 ns, with
        // no measured trace to compare.
        case 7:
        {
	        XYSeries[] S = new XYSeries[1];
    
			String inBoardSnPFile = "S:\\workArea\\LINPAR\\Elam\\Elam_L1.s2p";

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			
			// do frequency extrapolation
			int interpolationLimit = 2*freqs.length-1;
			double deltaFreq = (freqs[freqs.length-1] / (interpolationLimit-1));
			snpFile.resampleLinear(interpolationLimit, deltaFreq);
			GPOF0[] fits = snpFile.getGpofModels();
			double freqMultiplier = snpFile.getUnitScale();

	        S[0] = new XYSeries("TDR waveform (GPOF)");
	        double response1, tval;
			int numSamplePoints = 1250;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * 2E-12;
				response1 = gammaToImpedance(fits[0].cumulativeIntegral(tval*freqMultiplier, freqMultiplier*(50E-12)), 50);
				S[0].add( tval, response1 );
			}
	
	        PtPlotFrame.setDefaultXLabel( "Time" );
	        PtPlotFrame.setDefaultYLabel( "Z (ohm)" );
	        PtPlotFrame frame = new PtPlotFrame( S );
	        frame.setTitle( "TDR using GPOF" );
	        frame.setVisible(true);
        }
        break;
        
        // Repeats the case 7 path for four one-port files, one per condition named in the series
        // labels, and plots all four impedance curves together using windowedCumulativeIntegral.
        case 8:
        {
	        XYSeries[] S = new XYSeries[4];

			String inBoardSnPFile = "S:\\temp\\D_temp\\DQ2P_2N_OPEN.S1";
			String inBoardSnPFile_1 = "S:\\temp\\D_temp\\DQ2P_2N_SHORT.S1";
			String inBoardSnPFile_2 = "S:\\temp\\D_temp\\DQ2P_2N_BIASED.S1";
			String inBoardSnPFile_3 = "S:\\temp\\D_temp\\DQ2P_2N_UNBIASED.S1";

			// read touchstone files
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			// Each file gets its own TouchstoneNetwork, so the four keep separate frequency grids,
			// resampled data, models and unit scales.
			TouchstoneNetwork snpFile_1 = new TouchstoneNetwork();
			TouchstoneNetwork snpFile_2 = new TouchstoneNetwork();
			TouchstoneNetwork snpFile_3 = new TouchstoneNetwork();

			// lastdot is reused for every file's extension check, and each check reads it right
			// after reassigning it.
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			lastdot = inBoardSnPFile_1.lastIndexOf('.');

			if ((inBoardSnPFile_1.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile_1.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile_1.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile_1.charAt(lastdot+1) == 'T'))
			{
				snpFile_1.readTouchstone(inBoardSnPFile_1);
			}
			else
			{
				snpFile_1.readCitiFile(inBoardSnPFile_1);
			}

			lastdot = inBoardSnPFile_2.lastIndexOf('.');

			if ((inBoardSnPFile_2.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile_2.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile_2.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile_2.charAt(lastdot+1) == 'T'))
			{
				snpFile_2.readTouchstone(inBoardSnPFile_2);
			}
			else
			{
				snpFile_2.readCitiFile(inBoardSnPFile_2);
			}

			lastdot = inBoardSnPFile_3.lastIndexOf('.');

			if ((inBoardSnPFile_3.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile_3.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile_3.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile_3.charAt(lastdot+1) == 'T'))
			{
				snpFile_3.readTouchstone(inBoardSnPFile_3);
			}
			else
			{
				snpFile_3.readCitiFile(inBoardSnPFile_3);
			}

			snpFile.normalizeFrequencyUnit();
			snpFile_1.normalizeFrequencyUnit();
			snpFile_2.normalizeFrequencyUnit();
			snpFile_3.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			double[] freqs_1 = snpFile_1.getFrequenciesHz();
			double[] freqs_2 = snpFile_2.getFrequenciesHz();
			double[] freqs_3 = snpFile_3.getFrequenciesHz();
			
			// do frequency extrapolation
			int interpolationLimit = 2*freqs.length-1;
			// Each grid is built from its own file's point count and last frequency, so the four
			// grids can differ.
			double deltaFreq = (freqs[freqs.length-1] / (interpolationLimit-1));
			snpFile.resampleLinear(interpolationLimit, deltaFreq);

			interpolationLimit = 2*freqs_1.length-1;
			deltaFreq = (freqs_1[freqs_1.length-1] / (interpolationLimit-1));
			snpFile_1.resampleLinear(interpolationLimit, deltaFreq);

			interpolationLimit = 2*freqs_2.length-1;
			deltaFreq = (freqs_2[freqs_2.length-1] / (interpolationLimit-1));
			snpFile_2.resampleLinear(interpolationLimit, deltaFreq);

			interpolationLimit = 2*freqs_3.length-1;
			deltaFreq = (freqs_3[freqs_3.length-1] / (interpolationLimit-1));
			snpFile_3.resampleLinear(interpolationLimit, deltaFreq);

			GPOF0[] fits = snpFile.getGpofModels();
			GPOF0[] fits_1 = snpFile_1.getGpofModels();
			GPOF0[] fits_2 = snpFile_2.getGpofModels();
			GPOF0[] fits_3 = snpFile_3.getGpofModels();
			// There is one scale per file, and each fit below is called with its own, so files
			// whose frequency units differ still land on one time axis.
			double freqMultiplier = snpFile.getUnitScale();
			double freqMultiplier_1 = snpFile_1.getUnitScale();
			double freqMultiplier_2 = snpFile_2.getUnitScale();
			double freqMultiplier_3 = snpFile_3.getUnitScale();

	        S[0] = new XYSeries("TDR waveform (OPEN)");
	        S[1] = new XYSeries("TDR waveform (SORT)");
	        S[2] = new XYSeries("TDR waveform (Biased)");
	        S[3] = new XYSeries("TDR waveform (Un-biased)");

	        double w1, w2, w3, stepValue, tval;
			int numSamplePoints = 1250;
			// The 50 ps value and the 1 ns window bound are passed to windowedCumulativeIntegral,
			// each scaled by that file's own multiplier.
			double convergenceFactor = 5.0E-11;
			double lowerEndOfWindow = 1E-9;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * 2E-12;
				stepValue = gammaToImpedance(fits[0].windowedCumulativeIntegral(tval*freqMultiplier, freqMultiplier*convergenceFactor, freqMultiplier*lowerEndOfWindow), 50);
				w1 = gammaToImpedance(fits_1[0].windowedCumulativeIntegral(tval*freqMultiplier_1, freqMultiplier_1*convergenceFactor, freqMultiplier_1*lowerEndOfWindow), 50);
				w2 = gammaToImpedance(fits_2[0].windowedCumulativeIntegral(tval*freqMultiplier_2, freqMultiplier_2*convergenceFactor, freqMultiplier_2*lowerEndOfWindow), 50);
				w3 = gammaToImpedance(fits_3[0].windowedCumulativeIntegral(tval*freqMultiplier_3, freqMultiplier_3*convergenceFactor, freqMultiplier_3*lowerEndOfWindow), 50);
	
				S[0].add( tval, stepValue );
				S[1].add( tval, w1 );
				S[2].add( tval, w2 );
				S[3].add( tval, w3 );
			}
	
			PtPlotFrame.setDefaultXLabel( "Time" );
			PtPlotFrame.setDefaultYLabel( "Z (ohm)" );
			PtPlotFrame frame = new PtPlotFrame( S );
			frame.setTitle( "TDR using GPOF" );
			frame.setVisible(true);
        }
        break;
        
        // Compares an HSPICE transient waveform with a GPOF0 pulse response built from S21 of a
        // two-port file, then plots that model's impulse response.
        case 9:
        {

	        XYSeries[] S = new XYSeries[2];

			String simFile = "S:\\temp\\D_temp\\pulseVResp_Board1.tr0";
			String simVar = "v(receiver";
			// getPageValues(0) gives the x values of page 0, and getConvertedData gives the real
			// values of simVar on the same page.
			HSimData sim = new HSimData(simFile);

			float []xVal = sim.getPageValues(0);
			float []y = sim.getConvertedData(simVar, 0, "Real");

			S[0] = new XYSeries("HSPICE");

			// The loop indexes y by xVal's positions, so y must be at least as long as xVal.
			for (int ii = 0; ii < xVal.length; ii++)
			{
				// Dividing seconds by 1.0E-9 plots time in ns, matching the GPOF series and the
				// axis label.
				S[0].add(xVal[ii]/1.0E-9, y[ii]);
			}

			// read touchstone file
	        String startingSnPFile = "D:\\temp\\Board1.s2p";
	
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
	        int  lastdot = startingSnPFile.lastIndexOf('.');
	
			if ((startingSnPFile.charAt(lastdot+1) == 's')
				 || (startingSnPFile.charAt(lastdot+1) == 'S')
				 || (startingSnPFile.charAt(lastdot+1) == 't')
				 || (startingSnPFile.charAt(lastdot+1) == 'T'))
			{
				   snpFile.readTouchstone(startingSnPFile);
			}
			else
			{
				   snpFile.readCitiFile(startingSnPFile);
			}
	
			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
	
			// try to do frequency-domain extrapolation
			int interpolatedPointCount = freqs.length;

			// Here the count equals the measured count N, so the step is fmax/(N-1) and the grid
			// keeps the file's density, unlike the 2N-1 grid of cases 1 and 5 to 8.
			double deltaFreq = (freqs[freqs.length-1] / (interpolatedPointCount-1));

			GPOF0.setToleranceExponent( 2 );
			
			int []outCh = {1}; // output channel list - S21

			// cloneIndices is called before resampleLinear and getGpofModels, as in cases 10, 11
			// and 13; the model used below is fits[1].
			snpFile.cloneIndices(outCh);
			snpFile.resampleLinear(interpolatedPointCount, deltaFreq);
			GPOF0[] fits = snpFile.getGpofModels();
			double freqMultiplier = snpFile.getUnitScale();

			S[1] = new XYSeries("GPOF_Sim");

			// Every 10th of the 2000 samples is plotted, plus the last: indices 0, 10, ..., 1990
			// and 1999, which is 201 points.
			sampleStride = 10;
			int rightBound = 2000;
			double tval, stepValue;

			for (int ii1 = 0; ii1 < rightBound; ii1++)
			{
				tval = ii1 * 5.0E-12;
				// After tval, the arguments scaled by freqMultiplier are 50 ps, 50 ps, 500 ps and
				// 1 ns; the 2000 samples at 5 ps steps span 0 to 9.995 ns.
				stepValue = fits[1].delayedIntervalIntegral(tval*freqMultiplier, 50.0E-12*freqMultiplier, 50E-12*freqMultiplier, 5.0E-10*freqMultiplier, 1.0E-9*freqMultiplier);	
				if ((ii1 == 0) || (ii1 == rightBound-1) || ((ii1 % sampleStride) == 0))
				{
				   // The response is divided by outCh.length × 2, here 2, before plotting, and
				   // tval/1.0E-9 again converts time to ns.
				   S[1].add(tval/1.0E-9, stepValue/(outCh.length*2));
				}
			}
	        
	        // plot the simulated and GPOF-based responses
	        EyePlotFrame.setXLabel( "Time (ns)" );
	        EyePlotFrame.setYLabel( "V (volt)" );
	        EyePlotFrame frame1 = new EyePlotFrame( S );
	        frame1.setTitle( "Time-domain response using GPOF" );
	        frame1.setVisible(true);

	        // Plots the same fits[1] model in a separate window with the arguments 0.1 and 500.
	        GPOF0_Plot plot = new GPOF0_Plot( fits[1], freqMultiplier,"S21 Impulse response");
	        plot.plotImpulse(0.1, 500);
        }
        break;
        
        // Same procedure as case 9 on an LC-ladder file and its simulation, with tolerance 3
        // instead of 2 and no impulse-response window.
        case 10:
        {

	        XYSeries[] S = new XYSeries[2];

			String simFile = "S:\\temp\\D_temp\\pulseVResp_LC_Ladder.tr0";
			String simVar = "v(receiver";
			HSimData sim = new HSimData(simFile);

			float []xVal = sim.getPageValues(0);
			float []y = sim.getConvertedData(simVar, 0, "Real");

			S[0] = new XYSeries("HSPICE");

			for (int ii = 0; ii < xVal.length; ii++)
			{
				S[0].add(xVal[ii]/1.0E-9, y[ii]);
			}

			// read touchstone file
	        String startingSnPFile = "D:\\temp\\LC_Ladder.s2p";
	
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
	        int  lastdot = startingSnPFile.lastIndexOf('.');
	
			if ((startingSnPFile.charAt(lastdot+1) == 's')
				 || (startingSnPFile.charAt(lastdot+1) == 'S')
				 || (startingSnPFile.charAt(lastdot+1) == 't')
				 || (startingSnPFile.charAt(lastdot+1) == 'T'))
			{
				   snpFile.readTouchstone(startingSnPFile);
			}
			else
			{
				   snpFile.readCitiFile(startingSnPFile);
			}
	
			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
	
			// try to do frequency-domain extrapolation
			int interpolatedPointCount = freqs.length;

			double deltaFreq = (freqs[freqs.length-1] / (interpolatedPointCount-1));

			GPOF0.setToleranceExponent( 3 );
			
			int []outCh = {1}; // output channel list - S21

			snpFile.cloneIndices(outCh);
			snpFile.resampleLinear(interpolatedPointCount, deltaFreq);
			GPOF0[] fits = snpFile.getGpofModels();
			double freqMultiplier = snpFile.getUnitScale();

			S[1] = new XYSeries("GPOF_Sim");

			sampleStride = 10;
			int rightBound = 2000;
			double tval, stepValue;

			for (int ii1 = 0; ii1 < rightBound; ii1++)
			{
				tval = ii1 * 5.0E-12;
				stepValue = fits[1].delayedIntervalIntegral(tval*freqMultiplier, 50.0E-12*freqMultiplier, 50E-12*freqMultiplier, 5.0E-10*freqMultiplier, 1.0E-9*freqMultiplier);	
				if ((ii1 == 0) || (ii1 == rightBound-1) || ((ii1 % sampleStride) == 0))
				{
				   S[1].add(tval/1.0E-9, stepValue/(outCh.length*2));
				}
			}
	        
	        // plot the simulated and GPOF-based responses
	        EyePlotFrame.setXLabel( "Time (ns)" );
	        EyePlotFrame.setYLabel( "V (volt)" );
	        EyePlotFrame frame1 = new EyePlotFrame( S );
	        frame1.setTitle( "Time-domain response using GPOF" );
	        frame1.setVisible(true);

        }
        break;

        // Compares measured TDR impedance and voltage with curves from one GPOF0 fit of the
        // resampled S11 multiplied by a step excitation and evaluated with density; the models
        // from getGpofModels serve only the final impulse plot.
        case 11:
        {
	        XYSeries[] S = new XYSeries[2];
	        XYSeries[] C = new XYSeries[2];
    
			String inBoardSnPFile = "S:\\temp\\D_temp\\VNA_TDR\\DATA00.S1";

			String snPFile = "S:\\temp\\D_temp\\VNA_TDR\\BP_F6.TXT";
			TDRdata tdr = new TDRdata();
			tdr.findTimeSeq(snPFile);
			tdr.findYseq(snPFile);
			double []timeSeq = tdr.get_timeSeq();
			double []zSeq = tdr.get_zSeq();
			// This case also reads the voltage sequence, which is plotted in its own window C
			// beside the impedance window S.
			double []vSeq = tdr.get_vSeq();

			//calculate the step-response of measured TDR data
	        S[0] = new XYSeries("TDR measured impedance");
	        C[0] = new XYSeries("TDR measured voltage");

			// Shifts both measured traces 2.9315 ns earlier on the time axis.
			double timeOffset2 = 2.9315E-9;
			int numSamplePoints = timeSeq.length;

			for (int ii=0; ii<numSamplePoints; ii++)
			{
				S[0].add( timeSeq[ii]-timeOffset2, zSeq[ii] );
				C[0].add( timeSeq[ii]-timeOffset2, vSeq[ii] );
			}

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			
			// do frequency extrapolation
			GPOF0.setToleranceExponent( 2 );
			int interpolationLimit = 400;
			// A fixed count gives a step of fmax/400 and 401 resampled points reaching fmax; for
			// example, 20 GHz gives a 50 MHz step.
			double deltaFreq = (freqs[freqs.length-1] / interpolationLimit);
			snpFile.cacheValue(0, 0.0);
			// new int[1] is the index list {0}, and the responses and fits used below are taken at
			// index 0.
			snpFile.cloneIndices(new int[1]);
			snpFile.resampleLinear(interpolationLimit+1, deltaFreq);

			// read the response of the first output
			Complex rtf[] = snpFile.getResponses()[0];
			
			// Re-read after resampleLinear so freqs matches the 401 resampled responses in rtf;
			// both the excitation loop and the GPOF spacing use this grid.
			freqs = snpFile.getFrequenciesHz();
	        Vector v = new Vector();

			// multiply the response by the step excitation
			Complex expDecomp;
			Complex partVal;
	
			for (int ii1 = 0; ii1 < freqs.length; ii1++)
			{
				// At index 0 the excitation is taken at 1% of freqs[1] instead of at freqs[0],
				// while every other point uses its own grid frequency; with a 50 MHz step that is
				// 0.5 MHz.
				if (ii1 == 0)
				{
					expDecomp = Excitation.computeExcitation(1.1E-10, freqs[1]*0.01);
				}
				else
				{
					expDecomp = Excitation.computeExcitation(1.1E-10, freqs[ii1]);
				}
				// Each resampled response is multiplied by the excitation at its frequency and
				// stored as a Z for GPOF0.
				partVal = rtf[ii1].times(expDecomp);
		
				v.addElement( new Z(partVal.real(), partVal.imag()) );
		
			}

			// do approximation using GPOF
			GPOF0 fit = new GPOF0( v, -1, freqs[1]-freqs[0], 1);
			// The spacing given to this fit is the grid step freqs[1]−freqs[0], and density below
			// is sampled at plain tval, without the freqMultiplier scaling that cases 5 to 8
			// apply.
			fit.fit();
			GPOF0[] fits = snpFile.getGpofModels();

			// sample test functions
			double freqMultiplier = snpFile.getUnitScale();
	        S[1] = new XYSeries("TDR impedance (GPOF)");
	        C[1] = new XYSeries("TDR voltage (GPOF)");
			numSamplePoints = 3500;
			double z1, stepValue, tval;
			// 3500 steps of 2 ps span 0 to 6.998 ns.
			double dt = 2E-12;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * dt;
				// Impedance comes from gammaToImpedance against 50 Ω and is plotted 0.5 Ω higher
				// by subtracting −0.5; voltage is 0.2·(1 + density) plus 0.002, so a density of 0
				// gives 50.5 Ω and 0.202 V.
				stepValue = gammaToImpedance(fit.density(tval), 50);
				z1 = 0.2*(1 + fit.density(tval));
				S[1].add( tval, stepValue-(-0.5));
				C[1].add( tval, z1-(-0.002));
			}
	
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Z (ohm)" );
	        EyePlotFrame frame = new EyePlotFrame( S );
	        frame.setTitle( "TDR using GPOF" );
	        frame.setVisible(true);

	        // The labels are set again before the second frame so the voltage window gets its own
	        // Y label.
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Voltage (volt)" );
	        EyePlotFrame frame2 = new EyePlotFrame( C );
	        frame2.setTitle( "TDR using GPOF" );
	        frame2.setVisible(true);

	        // fits[0] comes from getGpofModels after the resampling above, separate from fit, and
	        // its impulse response opens in a third window.
	        GPOF0_Plot plot = new GPOF0_Plot( fits[0], freqMultiplier,"Impulse response");
	        plot.plotImpulse(0.1, 500);
        }
        break;
        
        // Builds the TDR curves without GPOF0: S11 passes through ExtrapolateCausal0 and
        // Windowing.padToPowerOfTwo, is multiplied by a step excitation, and is returned to time
        // by Fourier.inverseTransform. Four windows result: impedance, voltage, |S11| at each
        // stage, and |S11·F(step)|.
        case 12:
        {
	        XYSeries[] S = new XYSeries[2];
	        XYSeries[] C = new XYSeries[2];
	        XYSeries[] sparam = new XYSeries[3];
	        XYSeries[] L = new XYSeries[1];
    
			String inBoardSnPFile = "S:\\temp\\D_temp\\TycoHMZD\\VNA\\TycoHMZD_J201C2out_J216C2in_MXMD.s4p";

			String snPFile = "S:\\temp\\D_temp\\TycoHMZD\\TDR\\wave1.txt";
			TDRdata tdr = new TDRdata();
			// This TDR file is read with readXYdata instead of the findTimeSeq and findYseq pair
			// used in cases 5, 11 and 13.
			tdr.readXYdata(snPFile);
			double []timeSeq = tdr.get_timeSeq();
			double []zSeq = tdr.get_zSeq();
			double []vSeq = tdr.get_vSeq();

			//calculate the step-response of measured TDR data
	        S[0] = new XYSeries("TDR measured impedance");
	        C[0] = new XYSeries("TDR measured voltage");

			// The offset is negative, so subtracting it shifts the measured traces 21.7315 ps
			// later.
			double timeOffset = -21.7315E-012;
			int numSamplePoints = timeSeq.length;

			for (int ii=0; ii<numSamplePoints; ii++)
			{
				// Measured values are mapped to ohms by 50·z/(0.4 − z): z = 0.2 gives 50 Ω, z =
				// 0.3 gives 150 Ω, and z = 0.4 divides by zero and plots as Infinity.
				S[0].add( timeSeq[ii]-timeOffset, zSeq[ii]/(0.4-zSeq[ii])*50.0 );
				C[0].add( timeSeq[ii]-timeOffset, vSeq[ii] );
			}

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			// read S11
			double []freq = snpFile.getFrequenciesHz();
			// Unlike the other file-reading cases, there is no normalizeFrequencyUnit call here;
			// freq and rtf are taken straight after reading.
			Complex[] rtf = snpFile.getResponses()[0];
	        sparam[0] = new XYSeries("S11 original");

			for (int ii1 = 0; ii1 < freq.length; ii1++)
			{
				sparam[0].add( freq[ii1], rtf[ii1].abs() );
			}

			// f0 starts as the measured spacing from the first two points and is passed to
			// extrapolate; it is later reassigned to the extrapolated grid's spacing.
			double f0= (freq[1]-freq[0]);
			ExtrapolateCausal0  xfer = new ExtrapolateCausal0( freq, rtf );
			xfer.enableSmoothing( 0.029 );  //set the smooth constant
			xfer.extrapolate( f0, 0.0, 5 );

			Complex s11 []= xfer.getExtrapComplex();
			double freqExt[] = xfer.getExtrapFreq();
			sparam[1] = new XYSeries("S11 extrapolate to 0");

			for (int ii1 = 0; ii1 < freqExt.length; ii1++)
			{
				sparam[1].add( freqExt[ii1], s11[ii1].abs() );
			}

			// The padded array replaces s11, and its points are plotted at multiples of f0 as
			// re-read from the extrapolated grid on the next line.
			s11 = Windowing.padToPowerOfTwo(s11, 0.2, 7);
			f0 = freqExt[1]-freqExt[0];
			System.out.println("f0Ext=" + f0);
			sparam[2] = new XYSeries("Extrapolate to high frequency");
			for (int ii1 = 0; ii1 < s11.length; ii1++)
			{
				sparam[2].add( ii1*f0, s11[ii1].abs() );
			}

			// multiply by the F(step) function
			int points = s11.length;
			// Freq rebuilds the frequency axis as ii2·f0 for every padded point, so Freq[0] is
			// exactly 0, and stepS11 holds the padded S11 times the excitation.
			Complex []stepS11 = new Complex[points];
			double []Freq = new double[points];
			Complex sValue = new Complex();
			int sweep = points; 

			for (int ii2=0; ii2 < sweep; ii2++)
			{
				Freq[ii2] = ii2*f0;
				if (ii2 == 0)
				{
					// Because Freq[0] is 0, index 0 takes the excitation at 10% of f0 instead,
					// much as cases 11 and 13 use 1% of their first grid frequency.
					sValue = Excitation.computeExcitation(1E-10, f0*0.1);	
				}
				else
				{
					sValue = Excitation.computeExcitation(1E-10, Freq[ii2]);
				}
				stepS11[ii2] = s11[ii2].times(sValue);
				// Scaled by 1.0E+9 before transforming; q is divided by the same factor when
				// plotted, so the two factors must change together.
				stepS11[ii2] = stepS11[ii2].scale(1.0E+9);
			}

			L[0] = new XYSeries("Multiplied by F(step)");
			for (int j=0; j < stepS11.length; j++)
			{
				L[0].add( Freq[j], stepS11[j].abs() );
			}

			// prepare fourier object
			Fourier expFT = new Fourier(Freq, stepS11);

			// go to time domain
			double deltaTime = 7.0E-9 / 3;
			double q[] = expFT.inverseTransform(deltaTime);
			// The time axis uses the step that the Fourier object reports after inverseTransform,
			// not the requested 7 ns / 3 ≈ 2.333 ns.
			deltaTime = expFT.timeStep;
			System.out.println("dt=" + deltaTime);
			// The sample count comes from the transform output, so the plotted span is q.length ×
			// timeStep.
			points = q.length;

			numSamplePoints = points;
			double w1, stepValue, tval;
			double dt = deltaTime;

	        S[1] = new XYSeries("TDR impedance (GPOF)");
	        C[1] = new XYSeries("TDR voltage (GPOF)");

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * dt;
				// Removes the 1.0E+9 scale, then applies the same impedance and voltage mapping
				// and offsets as case 11.
				stepValue = gammaToImpedance(q[ii]/1.0E+9, 50);
				w1 = 0.2*(1 + (q[ii]/1.0E+9));
				S[1].add( tval, stepValue-(-0.5));
				C[1].add( tval, w1-(-0.002));
			}
	
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Z (ohm)" );
	        EyePlotFrame frame = new EyePlotFrame( S );
	        frame.setTitle( "TDR using GPOF" );
	        frame.setVisible(true);

	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Voltage (volt)" );
	        EyePlotFrame frame2 = new EyePlotFrame( C );
	        frame2.setTitle( "TDR using GPOF" );
	        frame2.setVisible(true);

	        // The |S11| window overlays the measured, extrapolated and padded magnitudes.
	        EyePlotFrame.setXLabel( "Frequency" );
	        EyePlotFrame.setYLabel( "|S11|" );
	        EyePlotFrame frame3 = new EyePlotFrame( sparam );
	        frame3.setTitle( "|S11| comparison" );
	        frame3.setVisible(true);

	        EyePlotFrame.setXLabel( "Frequency" );
	        EyePlotFrame.setYLabel( "|S11*F(step)|" );
	        EyePlotFrame frame4 = new EyePlotFrame( L );
	        frame4.setTitle( "|S11*F(step)|" );
	        frame4.setVisible(true);
        }
        break;

        // Same procedure as case 11 on another one-port file and TDR record, with no time offset
        // on the measured traces and an excitation first argument of 8.0E-11 instead of 1.1E-10.
        case 13:
        {
	        XYSeries[] S = new XYSeries[2];
	        XYSeries[] C = new XYSeries[2];

			String inBoardSnPFile = "S:\\workArea\\meas2model\\XDR_method\\VNA_SEC5_041504_20G\\Power\\0p0n_mx.S1";

			String snPFile = "S:\\workArea\\meas2model\\XDR_method\\TDR_SEC5_042604\\0PN_R1.TXT";
			TDRdata tdr = new TDRdata();
			tdr.findTimeSeq(snPFile);
			tdr.findYseq(snPFile);
			double []timeSeq = tdr.get_timeSeq();
			double []zSeq = tdr.get_zSeq();
			double []vSeq = tdr.get_vSeq();

			//calculate the step-response of measured TDR data
	        S[0] = new XYSeries("TDR measured impedance");
	        C[0] = new XYSeries("TDR measured voltage");

			int numSamplePoints = timeSeq.length;

			for (int ii=0; ii<numSamplePoints; ii++)
			{
				// Measured times are plotted unshifted here.
				S[0].add( timeSeq[ii], zSeq[ii] );
				C[0].add( timeSeq[ii], vSeq[ii] );
			}

			// read touchstone file
			TouchstoneNetwork snpFile = new TouchstoneNetwork();
			int  lastdot = inBoardSnPFile.lastIndexOf('.');

			if ((inBoardSnPFile.charAt(lastdot+1) == 's')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'S')
	            || (inBoardSnPFile.charAt(lastdot+1) == 't')
	            || (inBoardSnPFile.charAt(lastdot+1) == 'T'))
			{
				snpFile.readTouchstone(inBoardSnPFile);
			}
			else
			{
				snpFile.readCitiFile(inBoardSnPFile);
			}

			snpFile.normalizeFrequencyUnit();
			double[] freqs = snpFile.getFrequenciesHz();
			
			// do frequency extrapolation
			GPOF0.setToleranceExponent( 2 );
			int interpolationLimit = 400;
			double deltaFreq = (freqs[freqs.length-1] / interpolationLimit);
			snpFile.cacheValue(0, 0.0);
			snpFile.cloneIndices(new int[1]);
			snpFile.resampleLinear(interpolationLimit+1, deltaFreq);

			// read the response of the first output
			Complex rtf[] = snpFile.getResponses()[0];
			
			freqs = snpFile.getFrequenciesHz();
	        Vector v = new Vector();

			// multiply the response by the step excitation
			Complex expDecomp;
			Complex partVal;
	
			for (int ii1 = 0; ii1 < freqs.length; ii1++)
			{
				if (ii1 == 0)
				{
					expDecomp = Excitation.computeExcitation(8.0E-11, freqs[1]*0.01);
				}
				else
				{
					expDecomp = Excitation.computeExcitation(8.0E-11, freqs[ii1]);
				}
				partVal = rtf[ii1].times(expDecomp);
		
				v.addElement( new Z(partVal.real(), partVal.imag()) );
		
			}

			// do approximation using GPOF
			GPOF0 fit = new GPOF0( v, -1, freqs[1]-freqs[0], 1);

			fit.fit();
			// As in case 11, these fits feed only the impulse plot, and density is evaluated at
			// unscaled times.
			GPOF0[] fits = snpFile.getGpofModels();

			// sample test functions
			double freqMultiplier = snpFile.getUnitScale();
	        S[1] = new XYSeries("TDR impedance (GPOF)");
	        C[1] = new XYSeries("TDR voltage (GPOF)");
			numSamplePoints = 3500;
			double z1, stepValue, tval;
			double dt = 2E-12;

			for (int ii = 0; ii < numSamplePoints; ii++)
			{
				tval = ii * dt;
				stepValue = gammaToImpedance(fit.density(tval), 50);
				z1 = 0.2*(1 + fit.density(tval));
				S[1].add( tval, stepValue-(-0.5));
				C[1].add( tval, z1-(-0.002));
			}
	
	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Z (ohm)" );
	        EyePlotFrame frame = new EyePlotFrame( S );
	        frame.setTitle( "TDR using GPOF" );
	        frame.setVisible(true);

	        EyePlotFrame.setXLabel( "Time" );
	        EyePlotFrame.setYLabel( "Voltage (volt)" );
	        EyePlotFrame frame2 = new EyePlotFrame( C );
	        frame2.setTitle( "TDR using GPOF" );
	        frame2.setVisible(true);

	        GPOF0_Plot plot = new GPOF0_Plot( fits[0], freqMultiplier,"Impulse response");
	        plot.plotImpulse(0.1, 500);
        }
        break;
        
        // Reached for index -1 or any index outside 0 to 13; no window opens.
        default:
        	break;
        }
    }
    
    // converts a reflection coefficient to an impedance for reference impedance zo
    private static double gammaToImpedance(double value, double zo)
    {
       	// Computes Z = zo·(1 + Γ)/(1 − Γ); with zo = 50, Γ = 0 gives 50, Γ = 1/3 gives 100, Γ = −1
       	// gives 0, and Γ = 1 divides by zero and returns Infinity.
       	return (value + 1)/(1-value)*zo;
    }
}

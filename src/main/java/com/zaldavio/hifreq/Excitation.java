/*
 * Evaluates a complex excitation from time and frequency, using a closed form in x = omega*t or a
 * polynomial approximation below x = 0.02; main prints their relative error over a frequency
 * sweep.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

public class Excitation {

    
    public static Complex computeExcitation(double t, double freq) {

        // convert from frequency to angular frequency:
        double omega = freq*2*Math.PI;        
        
        double x = omega*t;
        // At 100 MHz and 30 ps, x is about 0.0188, so the approximation is used.
        if (x<0.02) {
            return computeSmallExcitation(t, freq);
        } else {
            // Holds e^(-jx), which both terms of the closed form use.
            Complex jx = new Complex(0.0, -x).exp();
            return jx.times(2.0).divide(new Complex(0.0, omega)).plus(
                            new Complex(1.0).minus(jx).times(1.0/(omega*x)));
        }
    }


    // approximation used for small values of omega*t
    private static Complex computeSmallExcitation(double t, double freq) {
        double omega = freq*2*Math.PI;
        double x = omega*t;
        return new Complex(-3.0*x/2.0, -1.0 + x*x).times(1.0/omega);
    }

    
    
    public static void main(String[] args) {
        
        double t = 30.e-12;
        for (int i=1; i<200; i++) {
            double freq = i*100.e6 ;
            Complex y1 = computeExcitation(t, freq);
            Complex y2 = computeSmallExcitation(t, freq);
            
            // For i = 1, x is below 0.02, so both sides match and err is 0.
            double err = y1.minus(y2).abs() / y1.abs();
            System.out.println(i + ": lambda=" + (freq*2*Math.PI*t) + ", err=" + err );
            
        }
    }

    
}

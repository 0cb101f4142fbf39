/*
 * Computes norms of a complex vector from the magnitudes of its elements. The private constructor
 * keeps the given array and fills the sum of squared magnitudes and the L1, L2 and infinity norms
 * in one pass through computeNorms, while pNorm computes any other integer order on request. main
 * fills 20 random complex values and prints each norm.
 */
package com.zaldavio.dsp;

import java.util.Random;

//===================================================================
public class ComplexVectorNorm {
    //----------------------------------------------
    private Complex []  values;
    private int         size;
    private double      sumOfSquares;
    private double      l2Norm;
    private double      l1Norm;
    private double      infNorm;

    //----------------------------------------------
    public ComplexVectorNorm () {
        //----Initialize norm variables
        size = 1;
        sumOfSquares = 0.0;
        l2Norm  = 0.0;
        l1Norm  = 0.0;
        infNorm = 0.0;
        // The no-argument form describes a one-element zero vector, so every stored norm is 0.
        values = new Complex[]{new Complex(0.0)};
    }

    //----------------------------------------------
    private ComplexVectorNorm(Complex [] dAry) {
        // The array is kept by reference, not copied, so the stored norms reflect its contents at
        // construction only.
        values  = dAry;
        size    = values.length;

        computeNorms();
    }

    //----------------------------------------------
    private void computeNorms() {

        //----Initialize norm variables
        sumOfSquares = 0.0;
        l1Norm  = 0.0;
        infNorm = 0.0;

        // Magnitudes 3 and 4 give sumOfSquares 25, L1 7, L2 5 and infinity norm 4; an empty array
        // leaves all of them at 0.
        for (int i = 0; i < size; i++) {
            sumOfSquares += Math.pow(values[i].abs(),2);
            l1Norm += values[i].abs();
            if (values[i].abs() > infNorm)
                infNorm = values[i].abs();
        }
        l2Norm = Math.sqrt(sumOfSquares);
    }

    //----------------------------------------------
    private double pNorm(int l) {
        double  result = 0.0;

        for ( int i = 0; i < size; i++)
            result  += Math.pow(values[i].abs(), l);  
        // Casting both operands keeps 1/l from integer division, which would give 0; for l=5 the
        // exponent is 0.2, and l=2 reproduces l2Norm.
        result = Math.pow(result, (double)1/(double)l);
        return(result);
    }

    //===================================================================
    //========================== Entry Point ============================
    //===================================================================
    public static void main(String [] args) {
        int                 i,  p = 20;
        double              lo = 0.0, hi = 1.0;
        Complex []             x = new Complex[p];
        ComplexVectorNorm      vNorm;

        //----------------------------------------------------------
        //--------------Testing Vector Norms class------------------
        //----------------------------------------------------------
        System.out.println("X1");
        // Separate generators feed the real and imaginary parts; each value is uniform in [lo,
        // hi).
        Random gr = new Random();
        Random gi = new Random();

        double valueR, valueI;

        for (i = 0; i < x.length; i++) {
            valueR =  lo + (hi-lo) * gr.nextDouble();
            valueI =  lo + (hi-lo) * gi.nextDouble();
            x[i] = new Complex(valueR, valueI);
            System.out.println(x[i]);
        }

        System.out.println ("\n\n+++++++++++++++++++++++++++++++++++");
        System.out.println("Norms from single array X1");
        // main reads the private fields directly, which Java allows inside the same class.
        vNorm = new ComplexVectorNorm(x);
        System.out.println("    res2Sum = " + vNorm.sumOfSquares);
        System.out.println("    L1Norm = "  + vNorm.l1Norm);
        System.out.println("    L2Norm = "  + vNorm.l2Norm);
        System.out.println("    infNorm = " + vNorm.infNorm);
        System.out.println("    5-Norm = " + vNorm.pNorm(5));
    }
    //-------------------------------------------------------------------
}
//===================================================================

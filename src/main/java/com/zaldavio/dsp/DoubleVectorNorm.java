/*
 * Computes the signed sum and the usual norms of a real vector. The private constructor keeps the
 * given array and fills sum, sumOfSquares and the L1, L2 and infinity norms in a single pass
 * through computeNorms; pNorm evaluates any other integer order on demand. main fills 20 uniform
 * random values and prints every result.
 */
package com.zaldavio.dsp;

import java.util.Random;

//===================================================================
public class DoubleVectorNorm {
    //----------------------------------------------
    private double []  values;
    private int         size;
    private double      sum;
    private double      sumOfSquares;
    private double      l2Norm;
    private double      l1Norm;
    private double      infNorm;

    //----------------------------------------------
    public DoubleVectorNorm () {
        //----Initialize norm variables
        size = 1;
        sum = 0.0;
        sumOfSquares = 0.0;
        l2Norm  = 0.0;
        l1Norm  = 0.0;
        infNorm = 0.0;
        // The no-argument form holds one zero value with all results 0.
        values = new double[size];
    }

    //----------------------------------------------
    private DoubleVectorNorm(double [] dAry) {
        // Stored by reference; norms are computed once here and not refreshed if the array later
        // changes.
        values  = dAry;
        size    = values.length;

        computeNorms();
    }

    //----------------------------------------------
    private void computeNorms() {

        //----Initialize norm variables
        sum = 0.0;
        sumOfSquares = 0.0;
        l1Norm  = 0.0;
        infNorm = 0.0;

        // For -3 and 4 the loop gives sum 1, sumOfSquares 25, L1 7, L2 5 and infinity norm 4; sum
        // keeps signs while the others use magnitudes.
        for (int i = 0; i < size; i++) {
            sum += values[i];
            sumOfSquares += Math.pow(values[i],2);
            l1Norm += Math.abs(values[i]);
            if (Math.abs(values[i]) > infNorm)
                infNorm = Math.abs(values[i]);
        }
        l2Norm = Math.sqrt(sumOfSquares);
    }

    //----------------------------------------------
    private double pNorm(int l) {
        double  result = 0.0;

        for ( int i = 0; i < size; i++)
            result  += Math.pow(Math.abs(values[i]), l);  
        // Both operands are doubles so the root exponent is 1/l, e.g. 0.2 for l=5, rather than
        // integer 0.
        result = Math.pow(result, (double)1/(double)l);
        return(result);
    }

    //===================================================================
    //========================== Entry Point ============================
    //===================================================================
    public static void main(String [] args) {
        int                 i,  p = 20;
        double              lo = 0.0, hi = 1.0;
        double []           x = new double[p];
        DoubleVectorNorm      vNorm;

        //----------------------------------------------------------
        //--------------Testing Vector Norms class------------------
        //----------------------------------------------------------
        System.out.println("X1");
        Random g = new Random();

        for (i = 0; i < x.length; i++) {
            // Each value is uniform in [lo, hi), here [0, 1).
            x[i] =  lo + (hi-lo) * g.nextDouble();
            System.out.println(x[i]);
        }

        System.out.println ("\n\n+++++++++++++++++++++++++++++++++++");
        System.out.println("Norms from single array X1");
        vNorm = new DoubleVectorNorm(x);
        System.out.println("    resSum = "  + vNorm.sum);
        System.out.println("    res2Sum = " + vNorm.sumOfSquares);
        System.out.println("    L1Norm = "  + vNorm.l1Norm);
        System.out.println("    L2Norm = "  + vNorm.l2Norm);
        System.out.println("    infNorm = " + vNorm.infNorm);
        System.out.println("    5-Norm = " + vNorm.pNorm(5));
    }
    //-------------------------------------------------------------------
}
//===================================================================

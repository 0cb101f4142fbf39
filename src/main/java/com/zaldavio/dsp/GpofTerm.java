/*
 * Holds one term, a coefficient and an exponent whose re and im parts are read directly, and
 * evaluates it at a time t by converting both to Complex values.
 */
package com.zaldavio.dsp;

import Jampack.Z;

/**
 * This object represents a generic GPOF term, i.e.
 * coeff*exp(exponent*t).
 */

public final class GpofTerm {

    Z coeff;
    Z exponent;

    public GpofTerm() {
        coeff = new Z();
        exponent = new Z();
    }

    /**
     * Constructor.
     *
     * @param coeff Coefficient.
     * @param exp Exponent.
     */
    public GpofTerm(Z coeff, Z exp) {
        this.coeff = new Z(coeff);
        this.exponent = new Z(exp);
    }

    /**
     * Returns the stored field itself, not a new object, so changes made through the result alter
     * this term.
     */
    public final Z getCoeff() {
        return coeff;
    }

    public final Z getExponent() {
        return this.exponent;
    }

    public final String toString() {
        String s = "GPOF Term: ";
        s += "coeff(" + this.coeff.re + "," + this.coeff.im + "), ";
        s += "exponent(" + this.exponent.re + "," + this.exponent.im + ").\n";
        return s;
    }

    public final Complex evaluate(double t) {
        Complex c = new Complex(coeff.re, coeff.im);
        Complex s = new Complex(exponent.re, exponent.im);
        // The exponent is scaled by t first, then exponentiated, then multiplied by the
        // coefficient.
        s = s.scale(t);
        s = s.exp();
        c = s.multiply(c);
        return c;
    }
}

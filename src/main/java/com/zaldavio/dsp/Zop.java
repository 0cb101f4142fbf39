package com.zaldavio.dsp;

import Jampack.Z;

import com.zaldavio.util.DoubleFormatter;

/**
 *
 * The Zop class provides methods to perform various operations on a Z
 * object in the Jampack package.
 */

public class Zop {

    /**
     * Shared by all callers: setFormat replaces the formatter for every later formatComplex call.
     */
    private static String format = "%7.3f";
    private static DoubleFormatter formatter = new DoubleFormatter(format);

    /**
     * set the printing format for complex numbers
     */
    public static void setFormat(String format) {
        Zop.format = format;
        formatter = new DoubleFormatter(Zop.format);
    }

    public static Z exp(Z z) {
        Complex s = new Complex(z.re, z.im);
        Complex r = s.exp();
        return new Z(r.real(), r.imag());
    }

    /**
     * When forceZero is set, a positive imaginary part of the result is
     * shifted down by 2*pi.
     */
    public static Z principalBranch(Z z, boolean forceZero) {
        Complex s = new Complex(z.re, z.im);
        Complex r = s.log();
        // With forceZero an angle of pi/2 comes back as -3 * pi / 2; zero and negative angles are
        // returned unchanged.
        if ((r.imag() > 0) && forceZero == true) {
            return new Z(r.real(), r.imag() - 2 * Math.PI);
        } else {
            return new Z(r.real(), r.imag());
        }
    }

    /**
     * Formats z as a+jb.
     */
    public static String formatComplex(Z z) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatter.format(z.re).trim());
        // Only a strictly positive imaginary part gets +j; zero is written as -j followed by the
        // formatted -z.im. trim drops the padding the field width adds.
        if (z.im > 0) {
            buffer.append("+j" + formatter.format(z.im).trim());
        } else {
            buffer.append("-j" + formatter.format(-z.im).trim());
        }
        return buffer.toString();
    }

    public static void main(String args[]) {
    }
}

/*
 * Holds a real and an imaginary double, both fixed at construction, and does complex arithmetic on
 * them. Each operation builds a new instance. Many methods only delegate: real, getReal and re are
 * one accessor, plus calls add, times calls multiply, and the static add, subtract, divide and
 * magnitude call the instance method on their first argument. exp, log, sqrt and the hyperbolic
 * functions work from polar form through abs and arg.
 */
package com.zaldavio.dsp;

/**
 * An immutable complex number: every operation returns a new Complex and
 * leaves its operands unchanged.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex() {
        this(0.0, 0.0);
    }

    public Complex(double re) {
        this(re, 0.0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex(Complex c) {
        this(c.re, c.im);
    }

    public double real() { return re; }
    public double getReal() { return re; }
    public double re() { return re; }
    public double imag() { return im; }
    public double getImag() { return im; }
    public double getImaginary() { return im; }
    public double im() { return im; }

    // modulus |z|
    public double abs() {
        // Math.hypot avoids intermediate overflow. With re = 1e200, absSquared overflows to
        // infinity, but abs still returns 1e200.
        return Math.hypot(re, im);
    }

    public double absSquared() {
        return re * re + im * im;
    }

    // argument in radians, atan2(im, re)
    public double arg() {
        return Math.atan2(im, re);
    }

    public Complex add(Complex c) {
        return new Complex(re + c.re, im + c.im);
    }

    public Complex plus(Complex c) { return add(c); }

    public Complex subtract(Complex c) {
        return new Complex(re - c.re, im - c.im);
    }

    public Complex minus(Complex c) { return subtract(c); }

    public Complex multiply(Complex c) {
        return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
    }

    public Complex times(Complex c) { return multiply(c); }

    public Complex scale(double s) {
        return new Complex(re * s, im * s);
    }

    public Complex multiply(double s) { return scale(s); }
    public Complex times(double s) { return scale(s); }

    public Complex divide(Complex c) {
        // Multiplies by the conjugate and divides by |c|^2. For example, (1 + j1) / (1 - j1): d =
        // 2, re = (1 - 1) / 2 = 0, im = (1 + 1) / 2 = 1, giving j. If c is zero, d is 0 and IEEE
        // division gives NaN or infinite parts; no exception is thrown.
        double d = c.absSquared();
        return new Complex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
    }

    public Complex div(Complex c) { return divide(c); }

    public Complex negate() {
        return new Complex(-re, -im);
    }

    public Complex conjugate() {
        return new Complex(re, -im);
    }

    public Complex exp() {
        double m = Math.exp(re);
        return new Complex(m * Math.cos(im), m * Math.sin(im));
    }

    // principal value, imaginary part in (-pi, pi]
    public Complex log() {
        return new Complex(Math.log(abs()), arg());
    }

    // principal root, real part >= 0
    public Complex sqrt() {
        double m = Math.sqrt(abs());
        // arg lies in (-pi, pi], so half of it lies in (-pi/2, pi/2] and the cosine stays >= 0.
        // For example, sqrt(-4): m = 2 and a = pi/2, giving about (0, 2).
        double a = arg() / 2.0;
        return new Complex(m * Math.cos(a), m * Math.sin(a));
    }

    public Complex sinh() {
        return new Complex(Math.sinh(re) * Math.cos(im), Math.cosh(re) * Math.sin(im));
    }

    public Complex cosh() {
        return new Complex(Math.cosh(re) * Math.cos(im), Math.sinh(re) * Math.sin(im));
    }

    public Complex tanh() {
        return sinh().divide(cosh());
    }

    // z to a power n >= 0; pow(z, 0) is 1
    public static Complex pow(Complex z, int n) {
        // Repeated multiplication from 1: pow(j, 2) goes 1, j, -1. For n <= 0 the loop never runs
        // and the result is 1.
        Complex p = new Complex(1.0);
        for (int i = 0; i < n; i++)
            p = p.multiply(z);
        return p;
    }

    public static Complex add(Complex a, Complex b) { return a.add(b); }
    public static Complex subtract(Complex a, Complex b) { return a.subtract(b); }
    public static Complex divide(Complex a, Complex b) { return a.divide(b); }
    public static double magnitude(Complex z) { return z.abs(); }

    @Override
    public String toString() {
        return "(" + re + (im < 0 ? " - j" + (-im) : " + j" + im) + ")";
    }
}

/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** A mutable complex scalar: c.Op(a, b) writes the result into c and returns c; a or b may be c. */
public class Z {
    public static final Z ONE = new Z(1, 0), ZERO = new Z(0, 0);

    public double re, im;

    public Z() {
    }

    public Z(double x) {
        re = x;
    }

    public Z(double x, double y) {
        re = x;
        im = y;
    }

    public Z(Z a) {
        this(a.re, a.im);
    }

    public static double abs(Z z) {
        return Math.hypot(z.re, z.im);
    }

    private Z set(double r, double i) {
        re = r;
        im = i;
        return this;
    }

    public Z Plus(Z a, Z b) {
        return set(a.re + b.re, a.im + b.im);
    }

    public Z Minus(Z a, Z b) {
        return set(a.re - b.re, a.im - b.im);
    }

    public Z Times(Z a, Z b) {
        return set(a.re * b.re - a.im * b.im, a.re * b.im + a.im * b.re);
    }

    public Z Times(double a, Z b) {
        return set(a * b.re, a * b.im);
    }

    public Z Div(Z a, Z b) throws JampackException {
        double d = b.re * b.re + b.im * b.im;
        if (d == 0) throw new JampackException("Divide by zero.");
        return set((a.re * b.re + a.im * b.im) / d, (a.im * b.re - a.re * b.im) / d);
    }

    public Z Div(Z a, double b) throws JampackException {
        if (b == 0) throw new JampackException("Divide by zero.");
        return set(a.re / b, a.im / b);
    }

    /** The principal square root (real part >= 0). */
    public Z Sqrt(Z a) {
        double m = Math.sqrt(abs(a)), t = Math.atan2(a.im, a.re) / 2;
        return set(m * Math.cos(t), m * Math.sin(t));
    }
}

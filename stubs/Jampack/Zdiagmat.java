/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** A complex diagonal matrix indexed from the base index it was made with. */
public class Zdiagmat {
    public int n, dx;
    int basex;
    double[] re, im;

    public Zdiagmat(int order) {
        basex = Parameters.getBaseIndex();
        n = order;
        re = new double[n];
        im = new double[n];
        getProperties();
    }

    public Zdiagmat(int order, Z val) {
        this(order);
        for (int i = 0; i < n; i++) put0(i, val);
    }

    public Zdiagmat(Zdiagmat D) {
        this(D.n);
        re = D.re.clone();
        im = D.im.clone();
    }

    /** Brings n and dx up to date. */
    public void getProperties() {
        n = re.length;
        dx = basex + n - 1;
    }

    public Z get(int ii) {
        return get0(ii - basex);
    }

    public Z get0(int i) {
        return new Z(re[i], im[i]);
    }

    public void put(int ii, Z v) {
        put0(ii - basex, v);
    }

    public void put0(int i, Z v) {
        re[i] = v.re;
        im[i] = v.im;
    }
}

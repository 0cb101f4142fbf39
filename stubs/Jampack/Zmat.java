/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** A complex matrix indexed from the base index it was made with (get0/put0 always from 0). */
public class Zmat {
    public int nr, nc, rx;
    int basex;
    double[][] re, im;

    public Zmat(int nrow, int ncol) {
        basex = Parameters.getBaseIndex();
        nr = nrow;
        nc = ncol;
        rx = basex + nr - 1;
        re = new double[nr][nc];
        im = new double[nr][nc];
    }

    public Zmat(Z[][] A) {
        this(A.length, A[0].length);
        for (int i = 0; i < nr; i++)
            for (int j = 0; j < nc; j++) put0(i, j, A[i][j]);
    }

    public Zmat(Zmat A) {
        this(A.nr, A.nc);
        for (int i = 0; i < nr; i++) {
            re[i] = A.re[i].clone();
            im[i] = A.im[i].clone();
        }
    }

    /** The real matrix A. */
    public Zmat(double[][] A) {
        this(A.length, A[0].length);
        for (int i = 0; i < nr; i++) re[i] = A[i].clone();
    }

    public Z get(int ii, int jj) {
        return get0(ii - basex, jj - basex);
    }

    public Z get0(int i, int j) {
        return new Z(re[i][j], im[i][j]);
    }

    public void put(int ii, int jj, Z a) {
        put0(ii - basex, jj - basex, a);
    }

    void put0(int i, int j, Z a) {
        re[i][j] = a.re;
        im[i][j] = a.im;
    }

    /** The sub-matrix of rows ii1..ii2 and columns jj1..jj2, inclusive. */
    public Zmat get(int ii1, int ii2, int jj1, int jj2) {
        Zmat B = new Zmat(ii2 - ii1 + 1, jj2 - jj1 + 1);
        for (int i = 0; i < B.nr; i++)
            for (int j = 0; j < B.nc; j++) {
                B.re[i][j] = re[ii1 - basex + i][jj1 - basex + j];
                B.im[i][j] = im[ii1 - basex + i][jj1 - basex + j];
            }
        return B;
    }
}

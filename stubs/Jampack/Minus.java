/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

public class Minus {
    public static Zmat o(Zmat A, Zmat B) {
        Zmat C = new Zmat(A);
        for (int i = 0; i < A.nr; i++)
            for (int j = 0; j < A.nc; j++) {
                C.re[i][j] -= B.re[i][j];
                C.im[i][j] -= B.im[i][j];
            }
        return C;
    }

    /** A - diag(D). */
    public static Zmat o(Zmat A, Zdiagmat D) {
        Zmat C = new Zmat(A);
        for (int i = 0; i < D.n; i++) {
            C.re[i][i] -= D.re[i];
            C.im[i][i] -= D.im[i];
        }
        return C;
    }
}

/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

public class Times {
    public static Zmat o(Zmat A, Zmat B) {
        Zmat C = new Zmat(A.nr, B.nc);
        for (int i = 0; i < A.nr; i++)
            for (int k = 0; k < A.nc; k++) {
                double ar = A.re[i][k], ai = A.im[i][k];
                if (ar == 0 && ai == 0) continue;
                for (int j = 0; j < B.nc; j++) {
                    C.re[i][j] += ar * B.re[k][j] - ai * B.im[k][j];
                    C.im[i][j] += ar * B.im[k][j] + ai * B.re[k][j];
                }
            }
        return C;
    }

    /** A D: scales the columns of A. */
    public static Zmat o(Zmat A, Zdiagmat D) {
        Zmat C = new Zmat(A.nr, A.nc);
        for (int i = 0; i < A.nr; i++)
            for (int j = 0; j < A.nc; j++) {
                C.re[i][j] = A.re[i][j] * D.re[j] - A.im[i][j] * D.im[j];
                C.im[i][j] = A.re[i][j] * D.im[j] + A.im[i][j] * D.re[j];
            }
        return C;
    }

    /** D A: scales the rows of A. */
    public static Zmat o(Zdiagmat D, Zmat A) {
        Zmat C = new Zmat(A.nr, A.nc);
        for (int i = 0; i < A.nr; i++)
            for (int j = 0; j < A.nc; j++) {
                C.re[i][j] = D.re[i] * A.re[i][j] - D.im[i] * A.im[i][j];
                C.im[i][j] = D.re[i] * A.im[i][j] + D.im[i] * A.re[i][j];
            }
        return C;
    }

    public static Zmat o(Z z, Zmat A) {
        Zmat C = new Zmat(A.nr, A.nc);
        for (int i = 0; i < A.nr; i++)
            for (int j = 0; j < A.nc; j++) {
                C.re[i][j] = z.re * A.re[i][j] - z.im * A.im[i][j];
                C.im[i][j] = z.re * A.im[i][j] + z.im * A.re[i][j];
            }
        return C;
    }
}

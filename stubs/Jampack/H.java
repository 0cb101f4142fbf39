/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

public class H {
    /** The conjugate transpose. */
    public static Zmat o(Zmat A) {
        Zmat C = trans(A);
        for (int i = 0; i < C.nr; i++)
            for (int j = 0; j < C.nc; j++) C.im[i][j] = -C.im[i][j];
        return C;
    }

    /** The plain transpose. */
    public static Zmat trans(Zmat A) {
        Zmat C = new Zmat(A.nc, A.nr);
        for (int i = 0; i < A.nr; i++)
            for (int j = 0; j < A.nc; j++) {
                C.re[j][i] = A.re[i][j];
                C.im[j][i] = A.im[i][j];
            }
        return C;
    }
}

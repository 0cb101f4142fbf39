/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** The QR decomposition A = Q R: Q unitary m x m, R upper triangular m x n, by Givens rotations. */
public class Zqrd {
    public Zmat Q;
    public Zmat R;

    public Zqrd(Zmat A) throws JampackException {
        int m = A.nr, n = A.nc;
        R = new Zmat(A);
        Q = new Zmat(m, m);
        for (int i = 0; i < m; i++) Q.re[i][i] = 1;
        double[] g = new double[3];
        for (int j = 0; j < Math.min(n, m - 1); j++)
            for (int i = m - 1; i > j; i--) {
                Schur.rotation(R, i - 1, j, i, j, g);
                Schur.rows(R, i - 1, g, j, n - 1);
                Schur.cols(Q, i - 1, g, 0, m - 1);
                R.re[i][j] = 0;
                R.im[i][j] = 0;
            }
    }
}

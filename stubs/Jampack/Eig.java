/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** The eigenvalues D and unit eigenvectors X (columns) of a general complex matrix, A X = X D. */
public class Eig {
    public Zmat X;
    public Zdiagmat D;

    public Eig(Zmat A) throws JampackException {
        Schur schur = new Schur(A);
        Zmat T = schur.T;
        int n = T.nr;
        D = new Zdiagmat(n);
        Zmat Y = new Zmat(n, n);
        double small = 1e-14 * norm(T) + Double.MIN_NORMAL;
        for (int k = 0; k < n; k++) {
            D.re[k] = T.re[k][k];
            D.im[k] = T.im[k][k];
            Y.re[k][k] = 1;                       // solve (T - d_k I) y = 0 upwards
            for (int j = k - 1; j >= 0; j--) {
                double sr = 0, si = 0;
                for (int l = j + 1; l <= k; l++) {
                    sr += T.re[j][l] * Y.re[l][k] - T.im[j][l] * Y.im[l][k];
                    si += T.re[j][l] * Y.im[l][k] + T.im[j][l] * Y.re[l][k];
                }
                double dr = T.re[j][j] - D.re[k], di = T.im[j][j] - D.im[k];
                if (Math.hypot(dr, di) < small) dr = small;
                double d = dr * dr + di * di;
                Y.re[j][k] = -(sr * dr + si * di) / d;
                Y.im[j][k] = -(si * dr - sr * di) / d;
            }
        }
        X = Times.o(schur.U, Y);
        for (int k = 0; k < n; k++) {
            double s = 0;
            for (int i = 0; i < n; i++) s += X.re[i][k] * X.re[i][k] + X.im[i][k] * X.im[i][k];
            s = Math.sqrt(s);
            for (int i = 0; i < n; i++) { X.re[i][k] /= s; X.im[i][k] /= s; }
        }
    }

    static double norm(Zmat M) {
        double s = 0;
        for (int i = 0; i < M.nr; i++)
            for (int j = 0; j < M.nc; j++) s = Math.max(s, Schur.abs(M, i, j));
        return s;
    }
}

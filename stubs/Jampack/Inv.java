/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

public class Inv {
    /** The inverse of a square matrix, by Gauss-Jordan elimination with partial pivoting. */
    public static Zmat o(Zmat A) throws JampackException {
        if (A.nr != A.nc) throw new JampackException("Cannot invert a non-square matrix.");
        int n = A.nr;
        Zmat M = new Zmat(A), X = new Zmat(n, n);
        for (int i = 0; i < n; i++) X.re[i][i] = 1;
        for (int k = 0; k < n; k++) {
            int p = k;
            for (int i = k + 1; i < n; i++)
                if (Math.hypot(M.re[i][k], M.im[i][k]) > Math.hypot(M.re[p][k], M.im[p][k])) p = i;
            double d = M.re[p][k] * M.re[p][k] + M.im[p][k] * M.im[p][k];
            if (d == 0) throw new JampackException("Singular matrix.");
            swap(M, k, p);
            swap(X, k, p);
            double pr = M.re[k][k] / d, pi = -M.im[k][k] / d;   // 1 / pivot
            scaleRow(M, k, pr, pi);
            scaleRow(X, k, pr, pi);
            for (int i = 0; i < n; i++) {
                if (i == k) continue;
                double fr = M.re[i][k], fi = M.im[i][k];
                if (fr == 0 && fi == 0) continue;
                subtractRow(M, i, k, fr, fi);
                subtractRow(X, i, k, fr, fi);
            }
        }
        return X;
    }

    /** The element-wise reciprocal of a diagonal matrix. */
    public static Zdiagmat o(Zdiagmat D) throws JampackException {
        Zdiagmat E = new Zdiagmat(D.n);
        for (int i = 0; i < D.n; i++) E.put0(i, new Z().Div(Z.ONE, D.get0(i)));
        return E;
    }

    private static void swap(Zmat M, int a, int b) {
        double[] t = M.re[a]; M.re[a] = M.re[b]; M.re[b] = t;
        t = M.im[a]; M.im[a] = M.im[b]; M.im[b] = t;
    }

    private static void scaleRow(Zmat M, int r, double sr, double si) {
        for (int j = 0; j < M.nc; j++) {
            double x = M.re[r][j], y = M.im[r][j];
            M.re[r][j] = x * sr - y * si;
            M.im[r][j] = x * si + y * sr;
        }
    }

    // row i -= f * row k
    private static void subtractRow(Zmat M, int i, int k, double fr, double fi) {
        for (int j = 0; j < M.nc; j++) {
            M.re[i][j] -= fr * M.re[k][j] - fi * M.im[k][j];
            M.im[i][j] -= fr * M.im[k][j] + fi * M.re[k][j];
        }
    }
}

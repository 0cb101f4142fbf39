/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/**
 * The Schur form A = U T U^H: T upper triangular, unitarily similar to A, by Givens
 * reduction to Hessenberg form and the shifted QR algorithm; the diagonal holds the
 * eigenvalues in descending order of magnitude (callers read the leading ones).
 */
public class Schur {
    public Zmat T;
    Zmat U;

    public Schur(Zmat A) throws JampackException {
        if (A.nr != A.nc) throw new JampackException("Schur needs a square matrix.");
        int n = A.nr;
        T = new Zmat(A);
        U = new Zmat(n, n);
        for (int i = 0; i < n; i++) U.re[i][i] = 1;
        double[] g = new double[3];
        for (int k = 0; k < n - 2; k++)            // Hessenberg form
            for (int i = n - 1; i > k + 1; i--) {
                rotation(T, i - 1, k, i, k, g);
                similarity(i - 1, g, 0, n - 1);
            }
        int hi = n - 1, iterations = 0;
        double floor = tiny(n);
        while (hi > 0) {
            int l = hi;
            while (l > 0 && abs(T, l, l - 1) > 1e-15 * (abs(T, l, l) + abs(T, l - 1, l - 1)) + floor) l--;
            if (l > 0) { T.re[l][l - 1] = 0; T.im[l][l - 1] = 0; }
            if (l == hi) { hi--; iterations = 0; continue; }
            if (++iterations > 60 * n) throw new JampackException("Schur did not converge.");
            double[] mu = shift(hi, iterations);
            for (int k = l; k <= hi; k++) { T.re[k][k] -= mu[0]; T.im[k][k] -= mu[1]; }
            double[][] rot = new double[hi - l][3];
            for (int k = l; k < hi; k++) {             // R = G (T - mu I)
                rotation(T, k, k, k + 1, k, rot[k - l]);
                rows(T, k, rot[k - l], k, n - 1);
            }
            for (int k = l; k < hi; k++) {             // R G^H, and U G^H
                cols(T, k, rot[k - l], 0, Math.min(k + 2, hi));
                cols(U, k, rot[k - l], 0, n - 1);
            }
            for (int k = l; k <= hi; k++) { T.re[k][k] += mu[0]; T.im[k][k] += mu[1]; }
        }
        for (int i = 1; i < n; i++)
            for (int j = 0; j < i; j++) { T.re[i][j] = 0; T.im[i][j] = 0; }
        for (int pass = 0; pass < n; pass++)            // swap neighbours into descending order
            for (int k = 0; k < n - 1 - pass; k++) {
                if (abs(T, k, k) >= abs(T, k + 1, k + 1)) continue;
                rotation(T.re[k][k + 1], T.im[k][k + 1], T.re[k + 1][k + 1] - T.re[k][k],
                         T.im[k + 1][k + 1] - T.im[k][k], g);
                rows(T, k, g, k, n - 1);
                cols(T, k, g, 0, k + 1);
                cols(U, k, g, 0, n - 1);
                T.re[k + 1][k] = 0;
                T.im[k + 1][k] = 0;
            }
    }

    private double tiny(int n) {
        double norm = 0;
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) norm = Math.max(norm, abs(T, i, j));
        return norm * 1e-18 + Double.MIN_NORMAL;
    }

    // Wilkinson shift from the trailing 2x2 block; an exceptional shift now and then
    private double[] shift(int hi, int iterations) {
        if (iterations % 11 == 10)
            return new double[] {T.re[hi][hi] + abs(T, hi, hi - 1), T.im[hi][hi]};
        double ar = T.re[hi - 1][hi - 1], ai = T.im[hi - 1][hi - 1], dr = T.re[hi][hi], di = T.im[hi][hi];
        double br = T.re[hi - 1][hi], bi = T.im[hi - 1][hi], cr = T.re[hi][hi - 1], ci = T.im[hi][hi - 1];
        double hr = (ar - dr) / 2, hi2 = (ai - di) / 2;
        double qr = hr * hr - hi2 * hi2 + br * cr - bi * ci, qi = 2 * hr * hi2 + br * ci + bi * cr;
        double m = Math.sqrt(Math.hypot(qr, qi)), t = Math.atan2(qi, qr) / 2;
        double sr = m * Math.cos(t), si = m * Math.sin(t);
        double mr = (ar + dr) / 2, mi = (ai + di) / 2;
        double d1 = Math.hypot(mr + sr - dr, mi + si - di), d2 = Math.hypot(mr - sr - dr, mi - si - di);
        return d1 < d2 ? new double[] {mr + sr, mi + si} : new double[] {mr - sr, mi - si};
    }

    private void similarity(int k, double[] g, int from, int to) {
        rows(T, k, g, 0, T.nc - 1);
        cols(T, k, g, from, to);
        cols(U, k, g, 0, U.nr - 1);
    }

    static double abs(Zmat M, int i, int j) {
        return Math.hypot(M.re[i][j], M.im[i][j]);
    }

    /** The rotation G = [c s; -conj(s) c] (g = c, Re s, Im s) with G [M(i,j); M(i2,j2)] = [r; 0]. */
    static void rotation(Zmat M, int i, int j, int i2, int j2, double[] g) {
        rotation(M.re[i][j], M.im[i][j], M.re[i2][j2], M.im[i2][j2], g);
    }

    /** The rotation G with G [a; b] = [r; 0]. */
    static void rotation(double ar, double ai, double br, double bi, double[] g) {
        double a = Math.hypot(ar, ai), r = Math.hypot(a, Math.hypot(br, bi));
        if (r == 0) { g[0] = 1; g[1] = 0; g[2] = 0; return; }
        if (a == 0) { g[0] = 0; g[1] = 1; g[2] = 0; return; }
        double ur = ar / a, ui = ai / a;   // s = (a / |a|) conj(b) / r
        g[0] = a / r;
        g[1] = (ur * br + ui * bi) / r;
        g[2] = (ui * br - ur * bi) / r;
    }

    /** Rows k and k+1 of M, columns from..to, multiplied on the left by G. */
    static void rows(Zmat M, int k, double[] g, int from, int to) {
        for (int j = from; j <= to; j++) {
            double xr = M.re[k][j], xi = M.im[k][j], yr = M.re[k + 1][j], yi = M.im[k + 1][j];
            M.re[k][j] = g[0] * xr + g[1] * yr - g[2] * yi;
            M.im[k][j] = g[0] * xi + g[1] * yi + g[2] * yr;
            M.re[k + 1][j] = -(g[1] * xr + g[2] * xi) + g[0] * yr;
            M.im[k + 1][j] = -(g[1] * xi - g[2] * xr) + g[0] * yi;
        }
    }

    /** Columns k and k+1 of M, rows from..to, multiplied on the right by G^H. */
    static void cols(Zmat M, int k, double[] g, int from, int to) {
        for (int i = from; i <= to; i++) {
            double xr = M.re[i][k], xi = M.im[i][k], yr = M.re[i][k + 1], yi = M.im[i][k + 1];
            M.re[i][k] = g[0] * xr + g[1] * yr + g[2] * yi;
            M.im[i][k] = g[0] * xi + g[1] * yi - g[2] * yr;
            M.re[i][k + 1] = -(g[1] * xr - g[2] * xi) + g[0] * yr;
            M.im[i][k + 1] = -(g[1] * xi + g[2] * xr) + g[0] * yi;
        }
    }
}

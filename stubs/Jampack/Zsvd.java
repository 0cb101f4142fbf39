/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/**
 * The full singular value decomposition A = U S V^H: U m x m and V n x n unitary, S of order
 * min(m, n) with real values in descending order, by one-sided Jacobi rotations.
 */
public class Zsvd {
    public Zmat U, V;
    public Zdiagmat S;

    public Zsvd(Zmat A) throws JampackException {
        if (A.nr < A.nc) {                       // A^H = U' S V'^H
            Zsvd t = new Zsvd(H.o(A));
            U = t.V;
            V = t.U;
            S = t.S;
            return;
        }
        int m = A.nr, n = A.nc;
        Zmat W = new Zmat(A);
        V = new Zmat(n, n);
        for (int i = 0; i < n; i++) V.re[i][i] = 1;
        double frob = 0;   // |A|_F^2; a column below 1e-15 |A|_F is negligible (rank-deficient A)
        for (int i = 0; i < m; i++)
            for (int j = 0; j < n; j++) frob += W.re[i][j] * W.re[i][j] + W.im[i][j] * W.im[i][j];
        for (int sweep = 0; ; sweep++) {
            if (sweep > 60) throw new JampackException("Zsvd did not converge.");
            boolean rotated = false;
            for (int p = 0; p < n - 1; p++)
                for (int q = p + 1; q < n; q++) {
                    double a = 0, b = 0, gr = 0, gi = 0;   // |w_p|^2, |w_q|^2, w_p^H w_q
                    for (int i = 0; i < m; i++) {
                        a += W.re[i][p] * W.re[i][p] + W.im[i][p] * W.im[i][p];
                        b += W.re[i][q] * W.re[i][q] + W.im[i][q] * W.im[i][q];
                        gr += W.re[i][p] * W.re[i][q] + W.im[i][p] * W.im[i][q];
                        gi += W.re[i][p] * W.im[i][q] - W.im[i][p] * W.re[i][q];
                    }
                    double g = Math.hypot(gr, gi);
                    if (g <= 1e-13 * Math.sqrt(a * b) || g == 0 || Math.min(a, b) <= 1e-30 * frob) continue;
                    rotated = true;
                    double zeta = (b - a) / (2 * g);
                    double t = Math.signum(zeta) / (Math.abs(zeta) + Math.sqrt(1 + zeta * zeta));
                    if (zeta == 0) t = 1;
                    double c = 1 / Math.sqrt(1 + t * t), s = c * t, er = gr / g, ei = -gi / g;
                    rotate(W, p, q, c, s, er, ei);
                    rotate(V, p, q, c, s, er, ei);
                }
            if (!rotated) break;
        }
        double[] sigma = new double[n];
        Integer[] order = new Integer[n];
        for (int j = 0; j < n; j++) {
            double s = 0;
            for (int i = 0; i < m; i++) s += W.re[i][j] * W.re[i][j] + W.im[i][j] * W.im[i][j];
            sigma[j] = Math.sqrt(s);
            order[j] = j;
        }
        final double[] sg = sigma;
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            public int compare(Integer x, Integer y) { return Double.compare(sg[y], sg[x]); }
        });
        S = new Zdiagmat(n);
        U = new Zmat(m, m);
        Zmat V2 = new Zmat(n, n);
        double top = n > 0 ? sigma[order[0]] : 0;
        int filled = 0;
        for (int k = 0; k < n; k++) {
            int j = order[k];
            S.re[k] = sigma[j];
            for (int i = 0; i < n; i++) { V2.re[i][k] = V.re[i][j]; V2.im[i][k] = V.im[i][j]; }
            if (sigma[j] > 1e-300 && sigma[j] > 1e-15 * top) {
                for (int i = 0; i < m; i++) { U.re[i][k] = W.re[i][j] / sigma[j]; U.im[i][k] = W.im[i][j] / sigma[j]; }
                filled = k + 1;
            }
        }
        V = V2;
        complete(U, filled);
    }

    // columns p, q of M: w_q~ = w_q e, then [w_p, w_q~] times the real rotation [c s; -s c]
    private static void rotate(Zmat M, int p, int q, double c, double s, double er, double ei) {
        for (int i = 0; i < M.nr; i++) {
            double pr = M.re[i][p], pi = M.im[i][p];
            double qr = M.re[i][q] * er - M.im[i][q] * ei, qi = M.re[i][q] * ei + M.im[i][q] * er;
            M.re[i][p] = c * pr - s * qr;
            M.im[i][p] = c * pi - s * qi;
            M.re[i][q] = s * pr + c * qr;
            M.im[i][q] = s * pi + c * qi;
        }
    }

    // fills the columns from 'filled' on with unit vectors orthogonal to those before (Gram-Schmidt)
    private static void complete(Zmat U, int filled) {
        int m = U.nr;
        for (int e = 0; e < m && filled < m; e++) {
            double[] vr = new double[m], vi = new double[m];
            vr[e] = 1;
            for (int pass = 0; pass < 2; pass++)
                for (int k = 0; k < filled; k++) {
                    double dr = 0, di = 0;   // u_k^H v
                    for (int i = 0; i < m; i++) {
                        dr += U.re[i][k] * vr[i] + U.im[i][k] * vi[i];
                        di += U.re[i][k] * vi[i] - U.im[i][k] * vr[i];
                    }
                    for (int i = 0; i < m; i++) {
                        vr[i] -= dr * U.re[i][k] - di * U.im[i][k];
                        vi[i] -= dr * U.im[i][k] + di * U.re[i][k];
                    }
                }
            double s = 0;
            for (int i = 0; i < m; i++) s += vr[i] * vr[i] + vi[i] * vi[i];
            if (s < 1e-6) continue;
            s = Math.sqrt(s);
            for (int i = 0; i < m; i++) { U.re[i][filled] = vr[i] / s; U.im[i][filled] = vi[i] / s; }
            filled++;
        }
    }
}

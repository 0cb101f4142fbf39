package com.zaldavio.fft;

/**
 * Discrete Fourier transforms in place on interleaved data (re0, im0, re1, im1, ...)
 * of n complex points, with the kernel exp(sign j 2 pi k m / n) and no normalisation.
 */
public final class JavaFFT {

    // the direct O(n^2) sum
    public static void complexDFT(double[] data, int sign) {
        int n = data.length / 2;
        double[] result = new double[data.length];
        for (int k = 0; k < n; k++) {
            double re = 0.0, im = 0.0;
            for (int m = 0; m < n; m++) {
                double angle = sign * 2.0 * Math.PI * (((long) k * m) % n) / n;
                double c = Math.cos(angle), s = Math.sin(angle);
                re += data[2 * m] * c - data[2 * m + 1] * s;
                im += data[2 * m] * s + data[2 * m + 1] * c;
            }
            result[2 * k] = re;
            result[2 * k + 1] = im;
        }
        System.arraycopy(result, 0, data, 0, data.length);
    }

    // radix-2 fast transform; n must be a power of two
    public static void complexFourierTransform(double[] data, int sign) {
        int n = data.length / 2;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1)
                j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = data[2 * i]; data[2 * i] = data[2 * j]; data[2 * j] = t;
                t = data[2 * i + 1]; data[2 * i + 1] = data[2 * j + 1]; data[2 * j + 1] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = sign * 2.0 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double c = Math.cos(angle * k), s = Math.sin(angle * k);
                    int a = 2 * (start + k), b = 2 * (start + k + len / 2);
                    double re = data[b] * c - data[b + 1] * s;
                    double im = data[b] * s + data[b + 1] * c;
                    data[b] = data[a] - re;
                    data[b + 1] = data[a + 1] - im;
                    data[a] += re;
                    data[a + 1] += im;
                }
            }
        }
    }
}

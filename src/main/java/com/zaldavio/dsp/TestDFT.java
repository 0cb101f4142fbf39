/*
 * Checks a direct O(N^2) discrete Fourier transform on the ramp 0..9. The forward pass sums with
 * exp(-j*2*pi*k*n/N), and the backward pass uses the opposite sign and a 1/N scale. Each stage is
 * printed so the restored values can be compared with the input.
 */
package com.zaldavio.dsp;

public class TestDFT {
    public static void main(String[] args) {
        // initialize the sequence
        int size = 10;
        Complex[] timeDomain = new Complex[size];
        System.out.println("\nInitial sequence: ");
        for (int i = 0; i < size; i++) {
            timeDomain[i] = new Complex(i);
            System.out.println(i + ": " + timeDomain[i]);
        }

        // Forward transform
        Complex[] freqDomain = new Complex[size];
        Complex b = new Complex();
        Complex result = new Complex(0);
        System.out.println("\nForward transform sequence: ");
        for (int k = 0; k < size; k++) {
            // The sum restarts for every output bin; forward bin 0 is just 0+1+...+9 = 45, since
            // every exponent there is zero.
            result = new Complex(0);
            for (int n = 0; n < size; n++) {
                // the power part
                b = new Complex(0, -2 * Math.PI * k * n / size);
                // accumulate the sum
                result = result.add(timeDomain[n].multiply(b.exp()));
            }

            // update result
            freqDomain[k] = new Complex(result);
            System.out.println(k + ": " + freqDomain[k]);
        }

        // Backward transform
        Complex[] restoredTimeDomain = new Complex[size];
        System.out.println("\nBackward transform sequence: ");
        // Each inverse sum is divided by size before it is stored; without that, every restored
        // sample would come back ten times its input.
        for (int k = 0; k < size; k++) {
            result = new Complex(0);
            for (int n = 0; n < size; n++) {
                // the power part
                b = new Complex(0, 2 * Math.PI * k * n / size);
                // accumulate the sum
                result = result.add(freqDomain[n].multiply(b.exp()));
            }

            // update result
            restoredTimeDomain[k] = new Complex(result.scale(1.0D / size));
            System.out.println(k + ": " + restoredTimeDomain[k]);
        }
    }
}

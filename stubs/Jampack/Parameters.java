/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

/** The base index of new matrices: 1 by default; each matrix keeps the base it was made with. */
public class Parameters {
    private static int baseIndex = 1;

    public static int getBaseIndex() {
        return baseIndex;
    }

    public static void setBaseIndex(int b) throws JampackException {
        baseIndex = b;
    }
}

/*
 * Stand-in for Jampack (G. W. Stewart's complex matrix package), which no registry serves.
 * Only the members this project calls are here; the code is this project's own.
 */
package Jampack;

public class JampackException extends Exception {
    public JampackException(String s) {
        super(s);
    }
}

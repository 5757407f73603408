/*
 * Stand-in for the parse exception of a JSON helper library that the code imports under a hidden
 * package name (outside code, not in the tree). Unchecked.
 */
package galnorix.hiaia.hiaia;

public class d extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public d(String message, Throwable cause) {
        super(message, cause);
    }
}

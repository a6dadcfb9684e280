// Small working replacement for the obfuscated micro protocol-buffers runtime (see a_2): thrown
// when a message is built without one of its required fields.
package a.a.a.a;

public class e extends RuntimeException {
    public e(String message) {
        super(message);
    }
}

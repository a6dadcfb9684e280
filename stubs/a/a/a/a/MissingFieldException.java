// Small working replacement for the obfuscated micro protocol-buffers runtime (see Message): thrown
// when a message is built without one of its required fields.
package a.a.a.a;

public class MissingFieldException extends RuntimeException {
    public MissingFieldException(String message) {
        super(message);
    }
}

// Small working replacement for the obfuscated micro protocol-buffers runtime that the Wi-Fi
// security cloud-check messages (com.qihoo360.mobilesafe.cloudsafe.model) extend: the base class
// of every message. No registry serves this runtime under these names.
package a.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base of a wire-format message: a message knows its encoded size and writes its own fields.
 */
public abstract class Message {

    /** Encoded size of the message's fields (without an outer tag or length). */
    public abstract int computeSize();

    /** Writes the message's fields, in the standard protocol-buffers wire format. */
    public abstract void writeFields(a.a.a.a.c.WireWriter writer) throws IOException;

    /** The encoded message. */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(computeSize());
        try {
            writeFields(new a.a.a.a.c.WireWriter(out));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

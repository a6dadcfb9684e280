// Small working replacement for the obfuscated micro protocol-buffers runtime (see a_2): an
// immutable string of bytes, the value of a "bytes" field.
package a.a.a.a;

import java.util.Arrays;

public final class b_2 {
    private final byte[] bytes;

    private b_2(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A byte string holding a copy of the given bytes. */
    public static b_2 a(byte[] data) {
        return new b_2(data == null ? new byte[0] : data.clone());
    }

    /** A copy of the bytes. */
    public byte[] b() {
        return bytes.clone();
    }

    /** Number of bytes. */
    public int c() {
        return bytes.length;
    }

    byte[] raw() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && Arrays.equals(bytes, ((b_2) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}

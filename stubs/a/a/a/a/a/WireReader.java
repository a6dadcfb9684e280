// Small working replacement for the obfuscated micro protocol-buffers runtime (see a.a.a.a.Message):
// reads fields in the standard protocol-buffers wire format.
package a.a.a.a.a;


import java.io.IOException;

public class WireReader {
    private final byte[] data;
    private int pos;
    private final int limit;
    private int lastTag;

    public WireReader(byte[] data) {
        this(data, 0, data.length);
    }

    public WireReader(byte[] data, int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.limit = offset + length;
    }

    private int readByte() throws IOException {
        if (pos >= limit) {
            throw new IOException("truncated message");
        }
        return data[pos++] & 0xFF;
    }

    private long varint() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("malformed varint");
    }

    private long fixed(int count) throws IOException {
        long result = 0;
        for (int i = 0; i < count; i++) {
            result |= (long) readByte() << (8 * i);
        }
        return result;
    }

    private byte[] lengthDelimited() throws IOException {
        int length = (int) varint();
        if (length < 0 || length > limit - pos) {
            throw new IOException("truncated message");
        }
        byte[] out = new byte[length];
        System.arraycopy(data, pos, out, 0, length);
        pos += length;
        return out;
    }

    /** The field number of the next field, or 0 at the end of the message. */
    public int readTag() throws IOException {
        if (pos >= limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = (int) varint();
        return lastTag >>> 3;
    }

    /** Skips the content of the field whose number readTag() returned last (an unknown field). */
    public boolean skipField() throws IOException {
        switch (lastTag & 7) {
            case 0:
                varint();
                return true;
            case 1:
                fixed(8);
                return true;
            case 2:
                lengthDelimited();
                return true;
            case 5:
                fixed(4);
                return true;
            default:
                throw new IOException("unsupported wire type " + (lastTag & 7));
        }
    }

    /** A reader over the nested message that is the current field's content. */
    public WireReader readNested() throws IOException {
        return new WireReader(lengthDelimited());
    }

    public int readInt(int field) throws IOException {
        return (int) varint();
    }

    public String readString(int field) throws IOException {
        return new String(lengthDelimited(), "UTF-8");
    }

    public boolean readBool(int field) throws IOException {
        return varint() != 0;
    }

    public float readFloat(int field) throws IOException {
        return Float.intBitsToFloat((int) fixed(4));
    }

    public long readLong(int field) throws IOException {
        return varint();
    }

    public a.a.a.a.ByteString readBytes(int field) throws IOException {
        return a.a.a.a.ByteString.copyFrom(lengthDelimited());
    }
}

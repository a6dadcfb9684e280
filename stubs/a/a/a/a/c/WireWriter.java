// Small working replacement for the obfuscated micro protocol-buffers runtime (see a.a.a.a.Message):
// writes fields in the standard protocol-buffers wire format.
package a.a.a.a.c;

import a.a.a.a.ByteString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class WireWriter {
    static final int WIRE_VARINT = 0;
    static final int WIRE_FIXED64 = 1;
    static final int WIRE_LENGTH_DELIMITED = 2;
    static final int WIRE_FIXED32 = 5;

    private final OutputStream out;

    public WireWriter(OutputStream out) {
        this.out = out;
    }

    private void tag(int field, int wireType) throws IOException {
        varint(((long) field << 3 | wireType) & 0xFFFFFFFFL);
    }

    private void varint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private void fixed32(int value) throws IOException {
        for (int i = 0; i < 4; i++) {
            out.write((value >>> (8 * i)) & 0xFF);
        }
    }

    private void fixed64(long value) throws IOException {
        for (int i = 0; i < 8; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private void bytes(int field, byte[] data) throws IOException {
        writeMessageHeader(field, data.length);
        out.write(data);
    }

    public void writeInt(int field, int value) throws IOException {
        tag(field, WIRE_VARINT);
        varint(value);
    }

    public void writeLong(int field, long value) throws IOException {
        tag(field, WIRE_VARINT);
        varint(value);
    }

    public void writeBool(int field, boolean value) throws IOException {
        tag(field, WIRE_VARINT);
        out.write(value ? 1 : 0);
    }

    public void writeFloat(int field, float value) throws IOException {
        tag(field, WIRE_FIXED32);
        fixed32(Float.floatToIntBits(value));
    }

    public void writeDouble(int field, double value) throws IOException {
        tag(field, WIRE_FIXED64);
        fixed64(Double.doubleToLongBits(value));
    }

    public void writeString(int field, String value) throws IOException {
        bytes(field, value.getBytes("UTF-8"));
    }

    public void writeBytes(int field, ByteString value) throws IOException {
        bytes(field, value.toByteArray());
    }

    /** The header of a nested message: its tag and its size; the caller writes its fields next. */
    public void writeMessageHeader(int field, int size) throws IOException {
        tag(field, WIRE_LENGTH_DELIMITED);
        varint(size);
    }

    /** A repeated field: one entry per element of the list (type 2 ints, 8 messages, ...). */
    public void writeList(int field, int type, Vector list) throws IOException {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Object element = list.elementAt(i);
            if (element instanceof a.a.a.a.Message) {
                a.a.a.a.Message message = (a.a.a.a.Message) element;
                writeMessageHeader(field, message.computeSize());
                message.writeFields(this);
            } else if (element instanceof Integer) {
                writeInt(field, ((Integer) element).intValue());
            } else if (element instanceof Long) {
                writeLong(field, ((Long) element).longValue());
            } else if (element instanceof Boolean) {
                writeBool(field, ((Boolean) element).booleanValue());
            } else if (element instanceof Float) {
                writeFloat(field, ((Float) element).floatValue());
            } else if (element instanceof Double) {
                writeDouble(field, ((Double) element).doubleValue());
            } else if (element instanceof String) {
                writeString(field, (String) element);
            } else if (element instanceof ByteString) {
                writeBytes(field, (ByteString) element);
            } else {
                throw new IOException("unsupported list element: " + element);
            }
        }
    }
}

// Small working replacement for the obfuscated micro protocol-buffers runtime (see Message): the
// encoded sizes of fields, matching what a.a.a.a.c.WireWriter writes.
package a.a.a.a;

import java.util.Vector;

public final class WireSize {
    /** List element types as the messages name them. */
    public static final int TYPE_INT = 2;
    public static final int TYPE_MESSAGE = 8;

    private WireSize() {
    }

    public static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    public static int tagSize(int field) {
        return varintSize(((long) field << 3) & 0xFFFFFFFFL);
    }

    /** An int field (int32: a negative value takes ten bytes). */
    public static int intSize(int field, int value) {
        return tagSize(field) + varintSize(value);
    }

    public static int longSize(int field, long value) {
        return tagSize(field) + varintSize(value);
    }

    public static int boolSize(int field, boolean value) {
        return tagSize(field) + 1;
    }

    public static int floatSize(int field, float value) {
        return tagSize(field) + 4;
    }

    public static int doubleSize(int field, double value) {
        return tagSize(field) + 8;
    }

    public static int stringSize(int field, String value) {
        return lengthDelimitedSize(field, utf8(value).length);
    }

    public static int bytesSize(int field, ByteString value) {
        return lengthDelimitedSize(field, value.raw().length);
    }

    /** A length-delimited field (nested message, string, bytes) whose content is size bytes. */
    public static int lengthDelimitedSize(int field, int size) {
        return tagSize(field) + varintSize(size) + size;
    }

    /** A repeated field: one entry per element of the list, of the given element type. */
    public static int listSize(int field, int type, Vector list) {
        int size = 0;
        if (list == null) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            size += elementSize(field, list.elementAt(i));
        }
        return size;
    }

    static int elementSize(int field, Object element) {
        if (element instanceof Message) {
            return lengthDelimitedSize(field, ((Message) element).computeSize());
        } else if (element instanceof Integer) {
            return intSize(field, ((Integer) element).intValue());
        } else if (element instanceof Long) {
            return longSize(field, ((Long) element).longValue());
        } else if (element instanceof Boolean) {
            return boolSize(field, ((Boolean) element).booleanValue());
        } else if (element instanceof Float) {
            return floatSize(field, ((Float) element).floatValue());
        } else if (element instanceof Double) {
            return doubleSize(field, ((Double) element).doubleValue());
        } else if (element instanceof String) {
            return stringSize(field, (String) element);
        } else if (element instanceof ByteString) {
            return bytesSize(field, (ByteString) element);
        }
        throw new IllegalArgumentException("unsupported list element: " + element);
    }

    static byte[] utf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

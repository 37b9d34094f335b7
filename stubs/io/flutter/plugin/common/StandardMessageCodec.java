// Stand-in for Flutter's StandardMessageCodec: encodes null, booleans, numbers, strings, byte and
// number arrays, lists and maps, each value led by a type byte. Subclasses add types through
// writeValue and readValueOfType.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes each value as a type byte followed by its content in native byte order, recursing
 * through lists and maps.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * There is no tag 5, so a BigInteger reaches the unsupported branch and throws here; Flutter's
     * codec writes it as a hex string under its own type.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
            BYTES = 8, INTS = 9, LONGS = 10, DOUBLES = 11, LIST = 12, MAP = 13, FLOATS = 14;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(stream, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size()).order(ByteOrder.nativeOrder());
        buffer.put(stream.toByteArray());
        buffer.flip();
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        message.order(ByteOrder.nativeOrder());
        // Bytes left over after the value are ignored here, whereas Flutter's decodeMessage throws
        // IllegalArgumentException when the buffer still has bytes remaining.
        return readValue(message);
    }

    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        ByteBuffer scratch = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            stream.write(scratch.putInt(((Number) value).intValue()).array(), 0, 4);
        } else if (value instanceof Long) {
            stream.write(LONG);
            stream.write(scratch.putLong((Long) value).array(), 0, 8);
        } else if (value instanceof Float || value instanceof Double) {
            stream.write(DOUBLE);
            stream.write(scratch.putDouble(((Number) value).doubleValue()).array(), 0, 8);
        } else if (value instanceof CharSequence) {
            stream.write(STRING);
            writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTES);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof int[]) {
            // The array bytes follow the size directly here, and the reader expects the same;
            // Flutter pads so that int and float arrays start at a multiple of 4 and long and
            // double arrays at a multiple of 8.
            int[] array = (int[]) value;
            ByteBuffer bytes = ByteBuffer.allocate(array.length * 4).order(ByteOrder.nativeOrder());
            bytes.asIntBuffer().put(array);
            stream.write(INTS);
            writeBytes(stream, bytes.array());
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            ByteBuffer bytes = ByteBuffer.allocate(array.length * 8).order(ByteOrder.nativeOrder());
            bytes.asLongBuffer().put(array);
            stream.write(LONGS);
            writeBytes(stream, bytes.array());
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            ByteBuffer bytes = ByteBuffer.allocate(array.length * 8).order(ByteOrder.nativeOrder());
            bytes.asDoubleBuffer().put(array);
            stream.write(DOUBLES);
            writeBytes(stream, bytes.array());
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            ByteBuffer bytes = ByteBuffer.allocate(array.length * 4).order(ByteOrder.nativeOrder());
            bytes.asFloatBuffer().put(array);
            stream.write(FLOATS);
            writeBytes(stream, bytes.array());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeSize(stream, list.size());
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    protected final Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return readValueOfType(buffer.get(), buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTES:
                return readBytes(buffer);
            case INTS: {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(buffer)).order(ByteOrder.nativeOrder());
                int[] array = new int[bytes.remaining() / 4];
                bytes.asIntBuffer().get(array);
                return array;
            }
            case LONGS: {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(buffer)).order(ByteOrder.nativeOrder());
                long[] array = new long[bytes.remaining() / 8];
                bytes.asLongBuffer().get(array);
                return array;
            }
            case DOUBLES: {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(buffer)).order(ByteOrder.nativeOrder());
                double[] array = new double[bytes.remaining() / 8];
                bytes.asDoubleBuffer().get(array);
                return array;
            }
            case FLOATS: {
                ByteBuffer bytes = ByteBuffer.wrap(readBytes(buffer)).order(ByteOrder.nativeOrder());
                float[] array = new float[bytes.remaining() / 4];
                bytes.asFloatBuffer().get(array);
                return array;
            }
            case LIST: {
                int size = buffer.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = buffer.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: unknown type " + type);
        }
    }

    /**
     * Every size takes four bytes here, while Flutter writes a size below 254 as one byte and a
     * larger one after a 254 or 255 marker.
     */
    private static void writeSize(ByteArrayOutputStream stream, int size) {
        stream.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(size).array(), 0, 4);
    }

    private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }
}

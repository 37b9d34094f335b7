/*
 * Extends Flutter's standard message codec with one custom type tag so PathType values can cross
 * the channel as their index. writeValue emits the tag and then the index. readValueOfType
 * recognises the same tag and maps the decoded number back through PathType.values().
 */
package pathprovider;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;

import java.nio.ByteBuffer;

public final class PathProviderCodec extends StandardMessageCodec {
    public static final PathProviderCodec INSTANCE = new PathProviderCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        // Java bytes are signed, so the tag written as 129 reads back as -127; both branches refer
        // to the same tag.
        if (type != -127) {
            return super.readValueOfType(type, buffer);
        }
        Object object = this.readValue(buffer);
        if (object != null) {
            // The decoded number is used as an array position, so an index of 2 yields the third
            // constant of PathType.values().
            return PathType.values()[(int)(((Number)object).longValue())];
        }
        return null;
    }

    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof PathType) {
            stream.write(129);
            PathType pathType = (PathType)value;
            Object object = value == null ? null : Integer.valueOf(pathType.index);
            this.writeValue(stream, object);
        } else {
            super.writeValue(stream, value);
        }
    }
}

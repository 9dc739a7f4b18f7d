/*
 * Writes objects to an OutputStream in protobuf wire format, acting as the firebase b_2 encoder
 * context. Each field starts with a varint key: the field number from the descriptor's
 * ProtobufTag, shifted left three bits and ORed with the wire type. The value follows.
 * encodeInternal picks the encoding from the value's runtime type. Nested messages go through
 * encodeNested, which runs their encoder once against a counting stream to learn the length and
 * again against the real stream. Because out and context hold per-call state, one instance serves
 * one encoding at a time.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import encoding.FieldDescriptor;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;
import streams.CountingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ProtobufDataEncoder implements com.google.firebase.encoders.b_2 {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Field 1 and field 2 descriptors named key and value, each holding only its ProtobufTag under
     * that tag's annotation type, for writing Map entries.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final ObjectEncoder<Map.Entry<Object, Object>> MAP_ENTRY_ENCODER;
    /**
     * Not final: encodeNested points it at a counting stream while measuring a nested message,
     * then restores it in a finally block.
     */
    public OutputStream out;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    /**
     * One context is shared by every value-encoder call; encodeInternal resets its fields before
     * each use.
     */
    public final FieldValueContext context = new FieldValueContext(this);

    static {
        common.TagBuilder builder = new common.TagBuilder(4);
        builder.tag = 1;
        Annotation keyTag = builder.build();
        HashMap map = new HashMap<>();
        map.put(keyTag.annotationType(), keyTag);
        KEY_DESCRIPTOR = new FieldDescriptor("key", collect.MapUtil.wrap(map), null);
        common.TagBuilder builder2 = new common.TagBuilder(4);
        builder2.tag = 2;
        Annotation valueTag = builder2.build();
        HashMap map2 = new HashMap<>();
        map2.put(valueTag.annotationType(), valueTag);
        VALUE_DESCRIPTOR = new FieldDescriptor("value", collect.MapUtil.wrap(map2), null);
        MAP_ENTRY_ENCODER = MapEntryEncoder.INSTANCE;
    }

    public ProtobufDataEncoder(OutputStream outputStream, Map<Class<?>, ObjectEncoder<?>> map, Map<Class<?>, ValueEncoder<?>> map2, ObjectEncoder<Object> fallback) {
        this.out = outputStream;
        this.objectEncoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = fallback;
    }

    /**
     * A descriptor without a ProtobufTag throws EncodingException, so every written field needs
     * that tag.
     */
    public static int getFieldNumber(FieldDescriptor descriptor) {
        ProtobufTag protobufTag = (ProtobufTag) descriptor.properties.get(ProtobufTag.class);
        if (protobufTag != null) {
            return protobufTag.tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    public static ProtobufTag getProtobufConfig(FieldDescriptor descriptor) {
        ProtobufTag protobufTag = (ProtobufTag) descriptor.properties.get(ProtobufTag.class);
        if (protobufTag != null) {
            return protobufTag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    /**
     * Fixed-width protobuf values (fixed32, fixed64, float, double) are little-endian, hence this
     * byte order.
     */
    public static ByteBuffer allocateLittleEndian(int i) {
        return ByteBuffer.allocate(i).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override // com.google.firebase.encoders.b_2
    public final com.google.firebase.encoders.b_2 a(FieldDescriptor descriptor, Object obj) throws IOException {
        encodeInternal(descriptor, obj, true);
        return this;
    }

    /**
     * z is the inline flag: when true, empty or zero values are skipped; collection elements pass
     * false so each one is still written. Null writes nothing either way. Double and Float must be
     * tested before the general Number branch because they are Numbers too.
     */
    public final com.google.firebase.encoders.b_2 encodeInternal(FieldDescriptor descriptor, Object obj, boolean z) throws IOException {
        if (obj == null) {
            return this;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (z && charSequence.length() == 0) {
                return this;
            }
            // Wire type 2 is length-delimited: for field 3 the key is (3 << 3) | 2 = 26, then the
            // UTF-8 byte count, not the char count, as a varint, then the bytes.
            writeVarint32((getFieldNumber(descriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return this;
        }
        // Repeated field: each element gets its own record under the same descriptor.
        if (obj instanceof Collection) {
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                encodeInternal(descriptor, it.next(), false);
            }
            return this;
        }
        // Each Map entry becomes a nested message under this field, encoded by MAP_ENTRY_ENCODER.
        if (obj instanceof Map) {
            Iterator it2 = ((Map) obj).entrySet().iterator();
            while (it2.hasNext()) {
                encodeNested(MAP_ENTRY_ENCODER, descriptor, (Map.Entry) it2.next(), false);
            }
            return this;
        }
        if (obj instanceof Double) {
            double dDoubleValue = ((Double) obj).doubleValue();
            // With inline set, -0.0 is skipped as well, since -0.0 != 0.0 is false.
            if (!z || dDoubleValue != 0.0d) {
                // Wire type 1 is 64-bit fixed: 8 little-endian bytes follow the key.
                writeVarint32((getFieldNumber(descriptor) << 3) | 1);
                this.out.write(allocateLittleEndian(8).putDouble(dDoubleValue).array());
            }
            return this;
        }
        if (obj instanceof Float) {
            float fFloatValue = ((Float) obj).floatValue();
            if (!z || fFloatValue != 0.0f) {
                // Wire type 5 is 32-bit fixed: 4 little-endian bytes follow the key.
                writeVarint32((getFieldNumber(descriptor) << 3) | 5);
                this.out.write(allocateLittleEndian(4).putFloat(fFloatValue).array());
            }
            return this;
        }
        if (obj instanceof Number) {
            // Remaining Number types such as Integer, Long, Short and Byte widen to long and use
            // the field's configured integer encoding.
            return encodeInt64(descriptor, ((Number) obj).longValue(), z);
        }
        if (obj instanceof Boolean) {
            // False becomes 0 and is skipped when inline.
            return encodeInt32(descriptor, ((Boolean) obj).booleanValue() ? 1 : 0, z);
        }
        if (obj instanceof byte[]) {
            byte[] bArr = (byte[]) obj;
            if (z && bArr.length == 0) {
                return this;
            }
            writeVarint32((getFieldNumber(descriptor) << 3) | 2);
            writeVarint32(bArr.length);
            this.out.write(bArr);
            return this;
        }
        // Lookup is by exact runtime class, so a subclass of a registered type falls through to
        // later branches.
        ObjectEncoder encoder = this.objectEncoders.get(obj.getClass());
        if (encoder != null) {
            encodeNested(encoder, descriptor, obj, z);
            return this;
        }
        com.google.firebase.encoders.a_2 valueEncoder = this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            FieldValueContext fieldValueContext = this.context;
            fieldValueContext.hasValue = false;
            fieldValueContext.fieldDescriptor = descriptor;
            fieldValueContext.inline = z;
            valueEncoder.a(obj, fieldValueContext);
            return this;
        }
        // IntEncodable values and enums always pass inline true, so a 0 result or the first
        // ordinal writes nothing, even inside a collection.
        if (obj instanceof IntEncodable) {
            return encodeInt32(descriptor, ((IntEncodable) obj).toInt(), true);
        }
        if (obj instanceof Enum) {
            return encodeInt32(descriptor, ((Enum) obj).ordinal(), true);
        }
        // Anything not matched above is written as a nested message by the fallback encoder.
        encodeNested(this.fallbackEncoder, descriptor, obj, z);
        return this;
    }

    @Override // com.google.firebase.encoders.b_2
    public final com.google.firebase.encoders.b_2 d(FieldDescriptor descriptor, int i) throws IOException {
        encodeInt32(descriptor, i, true);
        return this;
    }

    /**
     * The intEncoding ordinal picks the form. Ordinal 0 writes a plain varint, 1 a ZigZag varint,
     * and 2 a little-endian fixed32 with wire type 5. Under ordinal 0 a negative int takes five
     * varint bytes because writeVarint32 shifts unsigned.
     */
    public final ProtobufDataEncoder encodeInt32(FieldDescriptor descriptor, int i, boolean z) throws IOException {
        if (z && i == 0) {
            return this;
        }
        ProtobufTag protobufConfig = getProtobufConfig(descriptor);
        int iOrdinal = protobufConfig.intEncoding.ordinal();
        if (iOrdinal == 0) {
            writeVarint32(protobufConfig.tag << 3);
            writeVarint32(i);
        } else if (iOrdinal == 1) {
            writeVarint32(protobufConfig.tag << 3);
            // ZigZag keeps small magnitudes short: -1 gives (-1 >> 31) ^ -2 = -1 ^ -2 = 1, and 1
            // gives 0 ^ 2 = 2.
            writeVarint32((i >> 31) ^ (i + i));
        } else if (iOrdinal == 2) {
            writeVarint32((protobufConfig.tag << 3) | 5);
            this.out.write(allocateLittleEndian(4).putInt(i).array());
        }
        return this;
    }

    @Override // com.google.firebase.encoders.b_2
    public final com.google.firebase.encoders.b_2 e(FieldDescriptor descriptor, long j) throws IOException {
        encodeInt64(descriptor, j, true);
        return this;
    }

    @Override // com.google.firebase.encoders.b_2
    public final com.google.firebase.encoders.b_2 f(FieldDescriptor descriptor, boolean z) throws IOException {
        encodeInt32(descriptor, z ? 1 : 0, true);
        return this;
    }

    /**
     * 64-bit form of encodeInt32 with the same ordinal meanings; ordinal 2 writes fixed64 with
     * wire type 1.
     */
    public final ProtobufDataEncoder encodeInt64(FieldDescriptor descriptor, long j, boolean z) throws IOException {
        if (z && j == 0) {
            return this;
        }
        ProtobufTag protobufConfig = getProtobufConfig(descriptor);
        int iOrdinal = protobufConfig.intEncoding.ordinal();
        if (iOrdinal == 0) {
            writeVarint32(protobufConfig.tag << 3);
            writeVarint64(j);
        } else if (iOrdinal == 1) {
            writeVarint32(protobufConfig.tag << 3);
            // 64-bit ZigZag: -2 gives -1 ^ -4 = 3.
            writeVarint64((j >> 63) ^ (j + j));
        } else if (iOrdinal == 2) {
            writeVarint32((protobufConfig.tag << 3) | 1);
            this.out.write(allocateLittleEndian(8).putLong(j).array());
        }
        return this;
    }

    /**
     * Protobuf needs a nested message's byte length before its bytes, so the encoder runs twice:
     * once into a CountingOutputStream to measure, then into the real stream after the key and
     * length. It must write the same bytes both times. Encoders nested inside it repeat this, so
     * each level of depth re-runs the inner ones.
     */
    public final <T> ProtobufDataEncoder encodeNested(ObjectEncoder<T> encoder, FieldDescriptor descriptor, T t, boolean z) throws IOException {
        CountingOutputStream countingStream = new CountingOutputStream(1);
        long length;
        try {
            OutputStream outputStream = this.out;
            this.out = countingStream;
            try {
                encoder.encode(t, this);
            } finally {
                // Restored even if the encoder throws, so later writes never go to the counting
                // stream.
                this.out = outputStream;
            }
            length = countingStream.getCount();
        } catch (Throwable th) {
            try {
                countingStream.close();
            } catch (Throwable th2) {
                // a failure while closing is ignored, the original error is rethrown
            }
            throw th;
        }
        countingStream.close();
        // An inline nested message that writes zero bytes is dropped, key included.
        if (z && length == 0) {
            return this;
        }
        writeVarint32((getFieldNumber(descriptor) << 3) | 2);
        // getCount returns a long, so the length uses the 64-bit varint writer.
        writeVarint64(length);
        encoder.encode(t, this);
        return this;
    }

    /**
     * Base-128 varint: low 7 bits first, with the high bit set on every byte but the last. For 300
     * it writes (300 & 127) | 128 = 172, shifts to 2, then writes 2. The unsigned shift ends a
     * negative int after five bytes.
     */
    public final void writeVarint32(int i) throws IOException {
        while ((i & (-128)) != 0) {
            this.out.write((i & 127) | 128);
            i >>>= 7;
        }
        this.out.write(i & 127);
    }

    /**
     * Same scheme for longs; a negative value takes ten bytes.
     */
    public final void writeVarint64(long j) throws IOException {
        while (((-128) & j) != 0) {
            this.out.write((((int) j) & 127) | 128);
            j >>>= 7;
        }
        this.out.write(((int) j) & 127);
    }
}

/*
 * Protobuf enum of image types; each constant's code, from 0 to 3, is what getNumber returns as
 * its wire value.
 */
package app.codec;

import com.google.firebase.encoders.proto.ProtoEnum;

public enum ImageType implements ProtoEnum {
    TYPE_UNKNOWN(0),
    TYPE_THIN(1),
    TYPE_THICK(2),
    TYPE_GMV(3);

    public final int code;

    private ImageType(final int code) {
        this.code = code;
    }

    @Override
    public final int getNumber() {
        return this.code;
    }
}

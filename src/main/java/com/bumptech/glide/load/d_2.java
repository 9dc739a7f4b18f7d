/*
 * Asks a list of image header parsers in turn for an image's orientation or type, and returns the
 * first answer other than the unknown value. Both methods wrap a stream that lacks mark support in
 * a RecyclableBufferedInputStream, mark it once, and reset after every parser so that each parser
 * reads from the same start.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class d_2 {
    /**
     * Returns -1 for a null stream or when every parser answers -1. With parsers answering -1 and
     * then 6, the result is 6 and later parsers are not asked.
     */
    public static int a(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Mark the start so every parser can read the header from the beginning.
        inputStream.mark(5242880);
        int size = list.size();
        int orientation = -1;
        int index = 0;
        boolean found = false;
        while (true) {
            if (index >= size) {
                break;
            }
            ImageHeaderParser imageHeaderParser = list.get(index);
            try {
                orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                // Reset runs even if the parser throws, so the stream is rewound before the
                // exception propagates.
                inputStream.reset();
            }
            if (orientation != -1) {
                found = true;
                break;
            }
            index++;
        }
        if (found) {
            return orientation;
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Mark the start so every parser can read the header from the beginning.
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // The finally block also runs on the early return above, so the caller gets the
                // stream back rewound to the mark.
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}

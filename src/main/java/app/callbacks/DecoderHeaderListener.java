/*
 * Shared, stateless ImageDecoder header callback that sets every decode it is attached to so it
 * produces a mutable bitmap in ordinary memory.
 */
package app.callbacks;

import android.graphics.ImageDecoder;

public final class DecoderHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public static final DecoderHeaderListener instance = new DecoderHeaderListener();

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo,
            ImageDecoder.Source source) {
        // 1 selects the software allocator
        imageDecoder.setAllocator(1);
        // Requesting a mutable result goes with the software allocator set just above, because
        // hardware bitmaps cannot be mutable.
        imageDecoder.setMutableRequired(true);
    }
}

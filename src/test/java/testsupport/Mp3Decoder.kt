package testsupport

import android.media.MediaFormat
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * A device's MP3 decoder, which Robolectric lacks (it copies its input through), so that the
 * player really plays the speech server's audio. Undo with [removeMp3Decoder].
 */
fun addMp3Decoder() {
    val format = MediaFormat().apply {
        setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG)
    }
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false).build())
            .build()
    )
    ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    MediaCodecUtil.clearDecoderInfoCache()
}

/** Removes the decoder; ExoPlayer caches the decoders it found in a static, so that cache goes too. */
fun removeMp3Decoder() {
    ShadowMediaCodec.clearCodecs()
    MediaCodecUtil.clearDecoderInfoCache()
}

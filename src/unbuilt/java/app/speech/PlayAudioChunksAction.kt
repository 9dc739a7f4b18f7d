package app.speech

import android.net.Uri
import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.s_2
import com.google.common.collect.i0_2
import gk.q_2
import java.util.Collections
import sk.u_2

/**
 * Loads the chunks as a playlist and starts at windowIndex and positionMs.
 */
class PlayAudioChunksAction(
    private val resetOffset: Boolean,
    private val engine: SpeechPlayer,
    private val audioChunks: List<String>,
    private val windowIndex: Int,
    private val positionMs: Long,
    private val onPlaybackStarted: () -> Unit
) : (k_2) -> Unit {
    override fun invoke(player: k_2) {
        // Without resetOffset, the position accumulated by earlier playback is kept and added to.
        if (resetOffset) {
            engine.position = 0
        }
        // Each chunk is base64 encoded mp3 audio played from a data uri
        val mediaItems = q_2.E0(audioChunks).map { chunk ->
            val metadataBuilder = s_2.b_2()
            metadataBuilder.a = ""
            val metadata = metadataBuilder.a()
            val clippingBuilder = r_2.d_2.a_2()
            val drmBuilder = r_2.f_2.a_2(null)
            val streamKeys = Collections.emptyList<Nothing>()
            val subtitles = i0_2.C
            val liveBuilder = r_2.g_2.a_2()
            val uriString = "data:audio/mp3;base64,$chunk"
            val uri: Uri? = Uri.parse(uriString)
            com.google.android.exoplayer2.util.a_2.d(drmBuilder.b == null || drmBuilder.a != null)
            // If the uri is null, the item is built without playback properties.
            val playbackProperties = if (uri != null) {
                r_2.i_2(
                    uri,
                    null,
                    if (drmBuilder.a != null) r_2.f_2(drmBuilder, null) else null,
                    null,
                    streamKeys,
                    null,
                    subtitles,
                    null,
                    null
                )
            } else {
                null
            }
            r_2("", clippingBuilder.a(), playbackProperties, liveBuilder.a(), metadata, null)
        }
        player.U(mediaItems)
        player.f()
        // A new holder for each call, so offsets from an earlier playlist are not carried over.
        val offsetHolder = u_2()
        // engine.speed is divided by 200: a speed of 200 passes 1.0, and 300 passes 1.5.
        player.o(engine.speed.toFloat().div(200))
        player.q(windowIndex, positionMs)
        player.k()

        // PLAYING is set right after the start calls, without waiting for a player callback.
        engine.state.updateState(EngineState.PLAYING)

        // onPlaybackStarted runs on every media item transition, not just once.
        player.L(PlaybackStateListener(
            engine,
            offsetHolder,
            player,
            onPlaybackStarted
        ))
    }
}

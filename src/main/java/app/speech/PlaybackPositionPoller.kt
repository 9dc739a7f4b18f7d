/*
 * Polls a remote engine every 50 ms while it is PLAYING, mapping ExoPlayer's time to a position
 * and keeping the buffer filled. On the main thread, the player's time is turned into a position
 * through the current speech marks and positionMapProvider and stored with updatePosition. If that
 * position has reached the end of bufferSection and the player is no longer playing, playback is
 * released and the engine is stopped. In the same tick fetchSectionsToBuffer runs, and concurrent
 * modification or null errors from it are only logged so polling continues.
 */
package app.speech

import android.util.Log
import app.callbacks.interval
import app.util.runOnMainThread
import com.belmerix.speechify2.common.tts.models.EngineState
import kotlinx.coroutines.flow.FlowCollector
import java.util.ConcurrentModificationException

class PlaybackPositionPoller(private val engine: RemoteTTSEngine) {

    suspend fun run() = interval(50).collect(PlaybackPollCollector(engine))

    class PlaybackPollCollector(private val engine: RemoteTTSEngine) : FlowCollector<Long> {
        override suspend fun emit(value: Long) {
            // poll the playback position if the engine is playing
            if (engine.state == EngineState.PLAYING) {
                runOnMainThread {
                    val currentPosition = engine.playback.exoPlayer?.currentPosition ?: 0L
                    val speechMarks = engine.currentSpeechMarks
                    // Check if the engine has speechMarks or not
                    if (speechMarks == null) {
                        // Engine is playing without setting the speechMarks
                        Log.w(RemoteTTSEngine.TAG, "Engine is playing without speech marks")
                    } else {
                        // Two steps: playback time in ms to a position in the speech marks, then
                        // destToSource converts that into the position stored on the engine.
                        val temporalPosition = speechMarks.getPositionOfTime(currentPosition)
                        // Engine has speechMarks and is playing
                        val position = engine.positionMapProvider!!.destToSource(temporalPosition)
                        //set engine position to current audio position
                        engine.updatePosition(position)
                        val isPlaying = engine.playback.isPlaying
                        val bufferSection = engine.bufferSection
                        if (bufferSection != null) {
                            if (position >= bufferSection.end && !isPlaying) {
                                // Release errors are swallowed so that the end state, stop and
                                // STOPPED update still run.
                                try {
                                    engine.playback.release()
                                 } catch (e: Exception) {}
                                engine.updateEndState()
                                engine.stop()
                                engine.updateState(EngineState.STOPPED)
                            }
                        }
                    }
                }
                try {
                    engine.fetchSectionsToBuffer()
                } catch (e: ConcurrentModificationException) {
                    Log.d(RemoteTTSEngine.TAG, "pollPlaybackPosition: ", e)
                } catch (e: NullPointerException) {
                    Log.d(RemoteTTSEngine.TAG, "pollPlaybackPosition: ", e)
                }
            }
        }
    }
}

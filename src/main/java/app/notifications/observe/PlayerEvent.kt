package app.notifications.observe

import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.Voice

/**
 * What the screens ask of the player (PlayerViewModel.dispatch turns these into session commands)
 * and what the player answers them with (the subscription prompt and the service's messages).
 */
sealed class PlayerEvent {
    object Play : PlayerEvent()
    object Pause : PlayerEvent()
    object PlayPause : PlayerEvent()
    /** The mini-player's button: the same toggle as PlayPause. */
    object Clicked : PlayerEvent()
    /** To the start of the next sentence. */
    object Forward : PlayerEvent()
    /** To the start of the previous sentence. */
    object Rewind : PlayerEvent()

    data class PlayerPositionChanged(val playerPosition: PlayerPosition) : PlayerEvent()
    data class PlayerPositionPercentage(val percentage: Int) : PlayerEvent()
    data class PlayerCharIndex(val charIndex: Int) : PlayerEvent()
    /** Moves to a character index of the playing record (0 restarts it). */
    data class Select(val charIndex: Int) : PlayerEvent()

    data class SpeedChanged(val speed: Int, val shouldPlay: Boolean) : PlayerEvent()
    data class VoiceChanged(val voice: Voice, val shouldPlay: Boolean) : PlayerEvent()

    /** A free user picked a premium speed or voice. */
    data class SubscriptionPrompt(
        val shouldPrompt: Boolean,
        val premiumSpeed: Int? = null,
        val premiumVoiceName: String? = null,
    ) : PlayerEvent()

    /** The speed the controls should show after the service refused a premium one. */
    data class HighlightHolder(val speed: Int) : PlayerEvent()

    /** The service refused a premium voice or speed for a free user. */
    data class MessageHolder(val premium: Boolean, val voice: String?, val speed: Int?) : PlayerEvent()
}

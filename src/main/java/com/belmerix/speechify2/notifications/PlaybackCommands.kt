package com.belmerix.speechify2.notifications

/**
 * The custom commands PlayerService's session takes (MediaControllerCompat.sendCommand with the
 * constant's name; the service reads them back with valueOf).
 */
enum class PlaybackCommands {
    /** Seek: EXTRA_PLAYER_POSITION_PERCENTAGE or EXTRA_PLAYER_CHAR_INDEX. */
    LISTENER,
    SKIP_FORWARD,
    SKIP_BACKWARD,
    /** EXTRA_SELECTED_VOICE, EXTRA_SHOULD_PLAY. */
    VOICE_CHANGE,
    /** EXTRA_SPEED, EXTRA_SHOULD_PLAY. */
    SPEED_CHANGE,
    PLAY,
    PAUSE,
}

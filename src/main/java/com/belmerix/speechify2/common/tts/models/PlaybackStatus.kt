package com.belmerix.speechify2.common.tts.models

/** What the player service was last asked to do with the loaded record. */
enum class PlaybackStatus {
    INITIALIZING,
    READY,
    PLAYING,
    PAUSED,
    STOPPED,
    ENDED,
}

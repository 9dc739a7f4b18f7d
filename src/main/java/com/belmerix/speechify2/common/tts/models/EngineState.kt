package com.belmerix.speechify2.common.tts.models

/** What a speech engine is doing. */
enum class EngineState {
    INITIALIZING,
    LOADING,
    PLAYING,
    PAUSED,
    ENDED,
    FAILED,
    STOPPED,
}

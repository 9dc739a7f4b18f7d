package com.belmerix.speechify2.common.tts.models

/** What the speech engine is doing (the states Home compares with). */
enum class EngineState {
    INITIALIZING,
    LOADING,
    PLAYING,
    PAUSED,
    FAILED,
}

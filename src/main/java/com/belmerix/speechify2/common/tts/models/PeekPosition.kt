package com.belmerix.speechify2.common.tts.models

import android.text.format.DateUtils

/**
 * The time the listen sheet's seek bar shows above its thumb while it is dragged: [progress] per
 * cent of a document [durationMillis] long (shown only when the document's length is known).
 */
data class PeekPosition(val progress: Int, val durationMillis: Long) {
    val isVisible: Boolean get() = durationMillis > 0

    val peekTime: String get() = DateUtils.formatElapsedTime(durationMillis * progress / 100 / 1000)
}

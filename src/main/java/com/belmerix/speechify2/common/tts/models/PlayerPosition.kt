package com.belmerix.speechify2.common.tts.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A place in a text being read: the index of its character. */
@Parcelize
data class PlayerPosition(val charIndex: Int = 0) : Parcelable, Comparable<PlayerPosition> {
    override fun compareTo(other: PlayerPosition): Int = charIndex.compareTo(other.charIndex)
}

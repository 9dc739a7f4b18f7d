/*
 * Orders buffer sections ascending by the character index where each starts; equal starts compare
 * as 0.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.BufferSection

class SectionStartComparator<T> : Comparator<BufferSection> {
    override fun compare(o1: BufferSection, o2: BufferSection): Int {
        return compareValues(o1.start.charIndex, o2.start.charIndex)
    }
}

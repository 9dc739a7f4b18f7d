/*
 * Orders voices so premium ones come first, since false sorts before true.
 */
package app.home

import com.belmerix.speechify2.common.tts.models.Voice

class VoicePremiumComparator : Comparator<Voice> {
    override fun compare(a: Voice, b: Voice): Int {
        return compareValues(!a.isPremium, !b.isPremium)
    }
}

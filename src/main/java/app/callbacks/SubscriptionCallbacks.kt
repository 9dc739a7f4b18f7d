package app.callbacks

import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Subscription

/**
 * The premium gates: what a choice leads to for the user's subscription. The listen sheet's
 * observer reads a [Result] (show the upsell, the speed asked for, the voice to downgrade from);
 * the speed picker asks [checkSpeed], the voice picker [checkVoice]. All gates go by the subscription the server holds: only a
 * subscription in force unlocks.
 */
object SubscriptionCallbacks {
    /** The fastest speed (words per minute) of the free tier, and what a free user is set back to. */
    const val FREE_SPEED_CAP = 400

    data class Result(
        val showUpsell: Boolean,
        val targetedSpeed: Int? = null,
        val downgradeVoice: String? = null,
    )

    @JvmStatic
    fun isPremium(subscription: Subscription?): Boolean = subscription?.isValid() == true

    /** A speed above the cap without a subscription in force asks for the upsell, keeping the speed asked for. */
    @JvmStatic
    fun checkSpeed(subscription: Subscription?, speed: Int): Result =
        if (speed > FREE_SPEED_CAP && !isPremium(subscription)) Result(true, targetedSpeed = speed)
        else Result(false)

    /** A premium voice without a subscription in force asks for the upsell, downgrading from that voice. */
    @JvmStatic
    fun checkVoice(subscription: Subscription?, voice: Voice): Result =
        if (voice.isPremium && !isPremium(subscription)) Result(true, downgradeVoice = voice.name)
        else Result(false)

    /** The speed the free tier keeps: anything above the cap comes down to it. */
    @JvmStatic
    fun freeTierSpeed(speed: Int): Int = minOf(speed, FREE_SPEED_CAP)
}

package app.notifications.observe

import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector that tracks upsell events when a certain condition is met.
 *
 * @property model The PlayerServiceModel instance.
 */
internal class UpsellCollector(
    private val model: PlayerServiceModel,
) : FlowCollector<Pair<Int, Int>> {
    /**
     * Emits a value to the collector.
     *
     * @param value A Pair of Integers representing the value to emit.
     */
    override suspend fun emit(value: Pair<Int, Int>) {
        // Tracks only while a session exists and the range is wider than one. So 4 to 6 tracks,
        // but 4 to 5 does not.
        if (model.activeSession != null && value.second - value.first > 1) {
            model.subscriptionRepository.onWordsListened(
                1,
                model.voiceState.value.isPremium,
            )
        }
    }
}

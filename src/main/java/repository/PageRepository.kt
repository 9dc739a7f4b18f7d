package repository

import app.auth.AuthRepository
import app.billing.Resource
import com.belmerix.speechify2.models.Subscription
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * The user's subscription as Home reads it: loading, then the userSubscriptions node of the signed-in
 * user (an empty Subscription when there is none).
 */
class PageRepository(
    authRepository: AuthRepository,
    private val subscriptionRepository: app.auth.SubscriptionApi? = null,
) {
    /** The user with their subscription and latest receipt, for app.home.SubscriptionCollector. */
    fun subscriptionBundles(): Flow<com.belmerix.speechify2.models.SubscriptionInfoBundle> =
        subscriptionRepository?.listenToUserSubscriptionInfo() ?: kotlinx.coroutines.flow.emptyFlow()

    val subscription: Flow<Resource<Subscription>> = authRepository.userFlow()
        .map<_, Resource<Subscription>> { (_, subscription) -> Resource.Success(subscription ?: Subscription()) }
        .onStart { emit(Resource.Loading()) }
}

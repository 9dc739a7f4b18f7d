/*
 * Backs the subscription and upsell screens. It streams the user's subscription into LiveData,
 * tags the analytics user with a SKU, caps playback speed when a subscription has lapsed, and
 * turns completed purchases into a created subscription. Remote config supplies the
 * celebrity-review flag and the annual variant reported for users without a subscription.
 * Background work posts its values from IO coroutines, while uiState is set directly, so
 * trackTrialUpsellViewed must run on the main thread.
 */
package com.belmerix.speechify2.screens.payments

import app.analytics.AnalyticsManager
import app.analytics.DripManager
import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.SubscriptionApi
import app.billing.AppCoroutines
import app.billing.BillingManager
import app.billing.Resource
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.android.billingclient.api.Purchase
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.SubscriptionVariant
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.launch
import app.storage.ResourceStrings

class SubscriptionViewModel(
    application: Application,
    private val billingRepository: SubscriptionApi,
    val billingManager: BillingManager,
    private val dripManager: DripManager,
    private val stringProvider: ResourceStrings,
    private val remoteConfig: FirebaseRemoteConfig
) : AndroidViewModel(application) {

    /** What the sheets' activityViewModels() reach through the default factory: the app's singletons. */
    constructor(application: Application) : this(
        application,
        (application as com.belmerix.speechify2.MainApplication).component().subscriptionRepository.get(),
        application.component().billingManager.get(),
        application.component().speechifyManager.get(),
        ResourceStrings(application),
        application.component().remoteConfig.get(),
    )

    /**
     * ErrorMessage is the only state, and trackTrialUpsellViewed always emits it with a null
     * resId.
     */
    sealed class UiState {

        class ErrorMessage(val resId: Int?) : UiState()
    }

    /** The upsell video's position, kept across pauses of the sheet. */
    var loadAttempts = 0
    /**
     * Set only by trackTrialUpsellViewed, from its hasOnboardingTrialOffer argument.
     */
    var isTrialUpsell: Boolean = false

    val uiState = MutableLiveData<UiState>()
    val upsellTitle = MutableLiveData<String?>()
    val subscriptionResult = MutableLiveData<Resource<Subscription?>>()
    val errorMessage = MutableLiveData<String?>()
    /**
     * Starts from the value currently active in remote config and is reread once the fetch below
     * completes.
     */
    val showCelebrityReviews = MutableLiveData<Boolean?>(
        remoteConfig.getBoolean("android_should_show_celebrity_reviews_on_upsell")
    )

    init {
        // The listener runs whether or not the fetch succeeded; after a failed fetch it just
        // rereads the previously active value.
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            showCelebrityReviews.value =
                remoteConfig.getBoolean("android_should_show_celebrity_reviews_on_upsell")
        }
        viewModelScope.launch(AppCoroutines.ioContext()) {
            // Listen to the user's subscription
            subscriptionResult.postValue(Resource.Loading())
            billingRepository.listenToUserSubscription().collect { result ->
                subscriptionResult.postValue(Resource.Success<Subscription?>(result))
                // A null result means no subscription. The "sku" property then comes from the
                // remote-config variant.
                // A lapsed subscription puts the user back on the free tier's limits.
                if (result?.hasExpired == true) downgradeToFreeTier()
                // An expired subscription still takes the else branch, so its user ID and product
                // SKU are reported after the downgrade.
                if (result == null) {
                    // Non-subscribed user
                    Amplitude.getInstance()
                        .identify(Identify().add("sku", getSubscriptionVariant().productId))
                } else {
                    // authenticate user in amplitude
                    Amplitude.getInstance().setUserId(result.userId)

                    // add user property
                    Amplitude.getInstance()
                        .identify(Identify().add("sku", result.productId))
                }
            }
        }
    }

    /** The free-tier downgrade: a stored speed above the free cap comes down to it. */
    fun downgradeToFreeTier() {
        val preferences = billingManager.speechifyPreferences
        val speed = preferences.selectedSpeed
        val allowed = app.callbacks.SubscriptionCallbacks.freeTierSpeed(speed)
        // The preference is written only when freeTierSpeed returns a different value, so an
        // allowed speed is left as stored.
        if (allowed != speed) preferences.selectedSpeed = allowed
    }

    fun getSubscriptionVariant(): SubscriptionVariant {
        // True selects ANNUAL_140; false, including a key with no value, selects ANNUAL_70.
        return if (remoteConfig.getBoolean("subscription_140")) {
            SubscriptionVariant.ANNUAL_140
        } else {
            SubscriptionVariant.ANNUAL_70
        }
    }

    fun launchBillingFlow(activity: Activity) {
        // Any exception is reported through errorMessage with its message, which may be null.
        try {
            billingManager.launchPurchaseFlow(activity)
        } catch (e: Exception) {
            errorMessage.postValue(e.message)
        }
    }

    fun onChatPressed() {
        AnalyticsManager.track("chat_pressed")
        // Reads the latest posted result; with no subscription or an expired one the upsell is
        // shown instead of the messenger, while a null hasExpired counts as active.
        val subscription = subscriptionResult.value?.data
        if (subscription == null || subscription.hasExpired == true) {
            trackTrialUpsellViewed(
                stringProvider.getString(R.string.common_title_unlock_support_with_premium)
            )
            return
        }
        Intercom.client().displayMessenger()
    }

    override fun onCleared() {
        super.onCleared()
        billingManager.billingClient.endConnection()
    }

    fun trackTrialUpsellViewed(
        title: String,
        hasOnboardingTrialOffer: Boolean = false,
        errorMessageResId: Int? = null,
    ) {
        AnalyticsManager.track("trial_upsell_viewed")
        dripManager.logEvent(DripManager.DripEventType.CONVERSION_ATTEMPT, null)
        upsellTitle.postValue(title)
        // Set with value rather than posted, so the caller must be on the main thread.
        uiState.value = UiState.ErrorMessage(null)
        isTrialUpsell = hasOnboardingTrialOffer
    }

    fun createSubscription(purchases: List<Purchase>) {
        // Loading is posted before the coroutine starts, so observers see it even if the launch is
        // delayed.
        subscriptionResult.postValue(Resource.Loading())
        viewModelScope.launch(AppCoroutines.ioContext()) {
            // Only the first purchase is sent; an empty list is a failure.
            val receipt = purchases.firstOrNull()
            if (receipt == null) {
                subscriptionResult.postValue(Resource.Failure(stringProvider.getString(R.string.fragment_upsell_bottomsheet_unsuccessful_error)))
                return@launch
            }
            // A failure stays a failure (not Success(null)).
            val result = try {
                // Whatever happens, exactly one value is posted below: Success carrying the
                // repository's data, or Failure carrying its error. An exception whose message is
                // null also becomes Failure with the generic "something went wrong" string.
                billingRepository.createSubscription(true, receipt)
            } catch (e: Exception) {
                Resource.Failure(e.message ?: stringProvider.getString(R.string.common_msg_something_went_wrong))
            }
            subscriptionResult.postValue(
                if (result.isSuccess) Resource.Success<Subscription?>(result.data)
                else Resource.Failure(result.error ?: stringProvider.getString(R.string.common_msg_something_went_wrong))
            )
        }
    }

}

/**
 * Casts the application's generated component to AppComponent; the secondary constructor depends
 * on this cast holding.
 */
private fun com.belmerix.speechify2.MainApplication.component() =
    generatedComponent() as app.di2.AppComponent

package com.belmerix.speechify2.screens.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.auth.ui.AccountViewModelFactory
import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityProfileBinding
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.screens.auth.AuthActivity
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel
import app.upsell.UpsellBottomSheetFragment
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The profile: who is signed in, log out, sign in (for an anonymous user), the link to manage
 * the Play subscription and support (the chat, or the upsell without a subscription in force).
 */
class ProfileActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    lateinit var binding: ActivityProfileBinding

    val viewModel by viewModels<ProfileViewModel> { AccountViewModelFactory(application) }

    /** The support chat and the upsell it opens for a user without a subscription in force. */
    val subscriptionViewModel by viewModels<SubscriptionViewModel>()

    /** The upsell sheet is a Hilt fragment: its host hands it the app's component. */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.accountMessage.observe(this) { binding.accountMessage.text = it }
        viewModel.isSignedIn.observe(this) { signedIn ->
            binding.logOutButton.visibility = if (signedIn) View.VISIBLE else View.GONE
            binding.signInButton.visibility = if (signedIn) View.GONE else View.VISIBLE
        }
        viewModel.loginState.observe(this) { state ->
            val subscription = (state as? Resource.Success)?.data
            binding.manageSubscriptionButton.visibility = if (subscription != null) View.VISIBLE else View.GONE
            binding.manageSubscriptionButton.setOnClickListener { subscription?.let { openManageSubscription(it) } }
        }
        binding.logOutButton.setOnClickListener { viewModel.logOut() }
        binding.signInButton.setOnClickListener { startActivity(Intent(this, AuthActivity::class.java)) }
        binding.backButton.setOnClickListener { finish() }
        binding.supportButton.setOnClickListener { subscriptionViewModel.onChatPressed() }
        // onChatPressed titles the upsell when the user has no subscription in force (shown once:
        // a recreated screen keeps its sheet)
        subscriptionViewModel.upsellTitle.observe(this) { title ->
            if (title != null && supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG) == null) {
                UpsellBottomSheetFragment().show(supportFragmentManager, HomeActivity.UPSELL_TAG)
            }
        }
    }

    /**
     * As app.auth.ui.ActionClickListener(subscription, this) (kind 4) does: opens Play's
     * subscription page for this app and product; a failure (no app for the link) ends in a toast.
     */
    private fun openManageSubscription(subscription: Subscription) {
        try {
            val uri = getString(R.string.manage_subscription_url, packageName, subscription.productId)
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.common_msg_something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }
}

/*
 * Sets up the forgot-password screen: it inflates the layout, feeds the view model's loading state
 * and reset result to ForgotPasswordObserver kinds 0 and 1, and wires an email text watcher and
 * submit and back click listeners.
 */
package com.belmerix.speechify2.screens.auth

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.distinctUntilChanged
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.ActivityForgotPasswordBinding
import app.auth.ui.EmailTextWatcher
import app.auth.ui.ForgotPasswordBaseActivity
import app.auth.ui.ForgotPasswordClickListener
import app.auth.ui.ForgotPasswordObserver

class ForgotPasswordActivity : ForgotPasswordBaseActivity() {

    lateinit var binding: ActivityForgotPasswordBinding
    /**
     * Created lazily on first access and kept in this activity's viewModelStore, so it survives
     * recreation.
     */
    val viewModel by ViewModelLazy(ForgotPasswordViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.yellow4)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)

        // Every view of the layout is required; a missing one fails with its resource name, and
        // the root must be a ConstraintLayout (the generated binding checks both).
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // distinctUntilChanged passes on a loading state only when it differs from the last one,
        // so repeated equal values reach the observer once.
        viewModel.loadingState.distinctUntilChanged().observe(this, ForgotPasswordObserver(this, 0))

        // Not deduplicated, so each posted result reaches the observer, and the last one is
        // delivered again after recreation.
        viewModel.resetResult.observe(this, ForgotPasswordObserver(this, 1))

        binding.emailEditText.addTextChangedListener(EmailTextWatcher(this))
        binding.submitButton.setOnClickListener(ForgotPasswordClickListener(this, 0))
        binding.backButton.setOnClickListener(ForgotPasswordClickListener(this, 1))
    }

    companion object {

        const val NO_FLAGS = 0
    }
}

package com.belmerix.speechify2.screens.auth

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.distinctUntilChanged
import com.belmerix.speechify2.R
import com.google.android.material.button.MaterialButton
import ed.ViewFinder
import g5.ActivityForgotPasswordBinding
import app.auth.ui.EmailTextWatcher
import app.auth.ui.ForgotPasswordBaseActivity
import app.auth.ui.ForgotPasswordClickListener
import app.auth.ui.ForgotPasswordObserver

/**
 * Uses the same required-view binding setup as the sign-in screen, applied to the forgot-password
 * layout.
 */
class ForgotPasswordActivity : ForgotPasswordBaseActivity() {

    lateinit var binding: ActivityForgotPasswordBinding
    val viewModel by ViewModelLazy(ForgotPasswordViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.yellow4)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)

        // Every view of the layout is required; a missing one fails with its resource name.
        val view = layoutInflater.inflate(R.layout.activity_forgot_password, null, false)
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val backButton = ViewFinder.findChildViewById(view, R.id.backButton) as ImageButton? ?: missingView(R.id.backButton)
        val emailEditText = ViewFinder.findChildViewById(view, R.id.emailEditText) as EditText? ?: missingView(R.id.emailEditText)
        val form = ViewFinder.findChildViewById(view, R.id.form) as LinearLayout? ?: missingView(R.id.form)
        val instruction = ViewFinder.findChildViewById(view, R.id.instruction) as TextView? ?: missingView(R.id.instruction)
        val message = ViewFinder.findChildViewById(view, R.id.message) as LinearLayout? ?: missingView(R.id.message)
        val messageEmail = ViewFinder.findChildViewById(view, R.id.messageEmail) as TextView? ?: missingView(R.id.messageEmail)
        val signInHeading = ViewFinder.findChildViewById(view, R.id.sign_in_heading) as TextView? ?: missingView(R.id.sign_in_heading)
        val submitButton = ViewFinder.findChildViewById(view, R.id.submitButton) as MaterialButton? ?: missingView(R.id.submitButton)
        val wave = ViewFinder.findChildViewById(view, R.id.wave) as ImageView? ?: missingView(R.id.wave)
        val yellowBackground = ViewFinder.findChildViewById(view, R.id.yellow_background) ?: missingView(R.id.yellow_background)

        // Fails with ClassCastException unless the layout's root is a ConstraintLayout.
        binding = ActivityForgotPasswordBinding(
            view as ConstraintLayout, backButton, emailEditText, form, instruction, message,
            messageEmail, signInHeading, submitButton, wave, yellowBackground
        )
        setContentView(binding.root)

        // distinctUntilChanged drops repeated equal loading states, so this observer runs only
        // when the state actually changes. Both observers share one class and differ only in the
        // integer argument.
        viewModel.loadingState.distinctUntilChanged().observe(this, ForgotPasswordObserver(this, 0))

        // Not filtered, so every posted reset result reaches the observer, even one equal to the
        // previous result.
        viewModel.resetResult.observe(this, ForgotPasswordObserver(this, 1))

        // Listeners are attached only after setContentView, once binding has been assigned.
        binding.emailEditText.addTextChangedListener(EmailTextWatcher(this))
        binding.submitButton.setOnClickListener(ForgotPasswordClickListener(this, 0))
        binding.backButton.setOnClickListener(ForgotPasswordClickListener(this, 1))
    }

    companion object {

        const val NO_FLAGS = 0
    }
}

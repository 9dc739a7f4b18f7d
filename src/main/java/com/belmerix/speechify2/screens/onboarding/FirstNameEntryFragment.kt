/*
 * Collects the user's first name during onboarding. A FirstNameTextWatcher given this fragment
 * watches the field, and the continue button starts disabled. Both the button and the keyboard's
 * Done action pass the trimmed text to the activity-scoped OnboardingViewModel. About 700 ms after
 * the view is created, a posted runnable raises the soft keyboard and focuses the field;
 * onDestroyView cancels it and clears the binding.
 */
package com.belmerix.speechify2.screens.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.databinding.FragmentFirstNameEntryBinding
import javax.inject.Inject
import android.view.inputmethod.EditorInfo
import onboarding.FirstNameTextWatcher
import onboarding.HiltFragment
import onboarding.OnboardingViewModelFactory

/**
 * Onboarding screen where the user enters their first name.
 */
class FirstNameEntryFragment : HiltFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every !! access assumes a live view.
     */
    var binding: FragmentFirstNameEntryBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    /**
     * Scoped to the host activity, so screens sharing that activity see the same instance; factory
     * must be injected before first access.
     */
    val viewModel by activityViewModels<OnboardingViewModel> { factory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFirstNameEntryBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending focus task before the binding is dropped.
        binding!!.etFirstName.removeCallbacks(focusInputRunnable)

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // the heading highlight (app.camera.ObserverDispatcher kind 5) joins with that class

        binding!!.continueButton.isEnabled = false

        val firstNameListener = FirstNameTextWatcher(this)
        binding!!.etFirstName.addTextChangedListener(firstNameListener)
        // as app.home.ClickListener and app.home.TextEditorActionListener do for this screen
        binding!!.continueButton.setOnClickListener { submitFirstName() }
        // Done submits only while the button is enabled, so the keyboard follows the same rule as
        // the button; returning false leaves other actions to default handling.
        binding!!.etFirstName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && binding!!.continueButton.isEnabled) {
                submitFirstName()
                true
            } else false
        }

        binding!!.etFirstName.postDelayed(focusInputRunnable, 700)
    }

    private fun submitFirstName() {
        // Trimmed, so "  Ann " is stored as "Ann".
        viewModel.setFirstName(binding!!.etFirstName.text.toString().trim())
    }

    // Shows the soft keyboard and moves focus to the first name field
    private val focusInputRunnable = Runnable {
        val editText: EditText = binding?.etFirstName ?: return@Runnable // the view went away first (a detached view keeps its posted task)
        val context = editText.context
        val inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager::class.java)
        // If the service lookup returns null, only focus is requested.
        inputMethodManager?.toggleSoftInput(
            InputMethodManager.SHOW_IMPLICIT,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
        editText.requestFocusFromTouch()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

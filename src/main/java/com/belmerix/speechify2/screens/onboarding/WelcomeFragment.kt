/*
 * Shows the welcome screen and sends continue clicks to the shared OnboardingViewModel. Four of
 * that model's LiveData streams feed WelcomeObserver instances, told apart by indices 0 to 3. The
 * binding exists only between onCreateView and onDestroyView, and the observers are tied to the
 * view lifecycle, so they stop with it. applyBoldSpan gives a fixed character range of a string a
 * bold Roboto typeface through CustomTypefaceSpan, and it logs any failure to Crashlytics instead
 * of throwing.
 */
package com.belmerix.speechify2.screens.onboarding

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.FragmentWelcomeBinding
import javax.inject.Inject
import onboarding.HiltWelcomeFragmentBase
import onboarding.OnboardingViewModelFactory
import onboarding.WelcomeObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics

class WelcomeFragment : HiltWelcomeFragmentBase() {

    @JvmField
    var binding: FragmentWelcomeBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    @Inject
    lateinit var firebaseCrashlytics: FirebaseCrashlytics

    val viewModel by createViewModelLazy(
        OnboardingViewModel::class,
        ViewModelStoreProvider(this)
    ) { factory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return FragmentWelcomeBinding.inflate(
            inflater,
            null,
            false
        ).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after the view is destroyed keeps the fragment from holding views
        // it no longer shows.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // as app.home.ClickListener does for this screen
        binding!!.continueButton.setOnClickListener { viewModel.onContinue() }

        viewModel.speechSettingsLiveData.observe(
            viewLifecycleOwner,
            WelcomeObserver(this, 0)
        )

        viewModel.scrollRangeLiveData.observe(
            viewLifecycleOwner,
            WelcomeObserver(this, 1)
        )

        viewModel.engineStateLiveData.observe(
            viewLifecycleOwner,
            WelcomeObserver(this, 2)
        )

        viewModel.playbackState.observe(
            viewLifecycleOwner,
            WelcomeObserver(this, 3)
        )
    }

    /**
     * Changes the passed string in place and returns nothing.
     */
    fun applyBoldSpan(string: SpannableString) {
        try {
            val tf = Typeface.create(
                ResourcesCompat.getFont(
                    requireContext(),
                    R.font.roboto_bold
                ), Typeface.BOLD
            )
            // The span covers indices 38 up to but not including 47. If the string is shorter than
            // 47 characters, setSpan throws, the catch below records it and the string is left
            // unstyled.
            val startIndex = 38
            val endIndex = 47
            string.setSpan(
                CustomTypefaceSpan(
                    tf
                ),
                startIndex,
                endIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
            firebaseCrashlytics.recordException(e)
        }
    }


    /**
     * Sets the typeface for both drawing and measuring, so the glyph widths used in layout match
     * what is drawn.
     */
    class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }

    /**
     * Returns the activity's store, so this screen and the other fragments of the same activity
     * get one OnboardingViewModel.
     */
    private class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

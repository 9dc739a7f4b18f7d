/*
 * Shows the first reading-goals question, starts its narration preview and forwards a tapped
 * category to the activity-scoped OnboardingViewModel. The heading comes from
 * OnboardingStep.READING_GOALS_1, personalised with the saved first name when remote config
 * enables name-first onboarding. The same text goes to a QuestionOptionObserver that reacts to the
 * view model's scroll-range updates. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.belmerix.speechify2.screens.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.belmerix.speechify2.databinding.FragmentWhatDoYouReadForBinding
import javax.inject.Inject
import onboarding.InjectableFragment
import onboarding.OnboardingViewModelFactory
import onboarding.QuestionOptionObserver
import app.encoding.TransportUtils

class WhatDoYouReadForFragment : InjectableFragment() {

    private var binding: FragmentWhatDoYouReadForBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    @Inject
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    // Shared with the hosting activity so all onboarding screens use one view model.
    val viewModel by activityViewModels<OnboardingViewModel> { factory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentWhatDoYouReadForBinding.inflate(inflater)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // itself lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.playPreview()

        binding!!.optionLeisure.setOnClickListener {
            viewModel.onMainReadingGoalsSelected(ReadingCategory.LEISURE)
        }
        binding!!.optionWork.setOnClickListener {
            viewModel.onMainReadingGoalsSelected(ReadingCategory.WORK)
        }
        binding!!.optionSchool.setOnClickListener {
            viewModel.onMainReadingGoalsSelected(ReadingCategory.SCHOOL)
        }

        // Keyed by the same string id that textResourceIds gives READING_GOALS_1, pairing that
        // heading text with the heading view.
        val viewIdToTextId =
            hashMapOf(
                R.string.onboarding_screen_2_heading to binding!!.heading,
            )

        val step = OnboardingStep.READING_GOALS_1
        val text = step.getText(requireContext(),
            viewModel.getFirstName(),
            TransportUtils.isNameFirstOnboarding(firebaseRemoteConfig))
        binding!!.heading.text = text

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.scrollRangeLiveData.observe(
            viewLifecycleOwner,
            QuestionOptionObserver(this, viewIdToTextId, text),
        )
    }

}

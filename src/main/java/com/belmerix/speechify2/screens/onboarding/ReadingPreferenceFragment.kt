/*
 * Lets the user pick any number of six reading-material options shown as cards. The picks are kept
 * in selectedTopics, and every card and the continue button are restyled after each change. The
 * view binding lives from onCreateView to onDestroyView, and every binding!! use, including the
 * lazily built card list, must run inside that window. The view model comes from the host
 * activity's ViewModelStore, so this screen shares one OnboardingViewModel with the activity's
 * other fragments. It uses that model for the preview, the first name and the scroll-range data
 * handed to QuestionOptionObserver.
 */
package com.belmerix.speechify2.screens.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import app.encoding.TransportUtils
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.FragmentReadingPreferenceBinding
import com.google.android.material.card.MaterialCardView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import javax.inject.Inject
import onboarding.HiltReadingPreferenceFragmentBase
import onboarding.OnboardingViewModelFactory
import onboarding.QuestionOptionObserver
import onboarding.ReadingPreferenceLayoutListener
import onboarding.ReadingPreferenceClickListener

class ReadingPreferenceFragment : HiltReadingPreferenceFragmentBase() {

    var binding: FragmentReadingPreferenceBinding? = null

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    @Inject
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    val viewModel by createViewModelLazy(
        OnboardingViewModel::class,
        ViewModelStoreProvider(this)
    ) { factory }

    /**
     * Holds each chosen material at most once, since toggleTopic adds a material only when it is
     * absent; onDestroyView does not clear it, so the picks outlive a view recreation.
     */
    val selectedTopics = ArrayList<ReadingMaterial>()

    /**
     * Flips one material's membership and then restyles. Starting empty, toggling NOVELS gives
     * [NOVELS] and shows continue; toggling it again empties the list and hides continue. Needs a
     * live binding, because updateSelectionUI dereferences it.
     */
    fun toggleTopic(material: ReadingMaterial) {
        if (selectedTopics.contains(material)) {
            selectedTopics.remove(material)
        } else {
            selectedTopics.add(material)
        }

        updateSelectionUI()
    }

    /**
     * Built from the current binding on the first restyle and nulled along with it, so a recreated
     * view gets pairs for its own cards rather than for old ones.
     */
    private var optionCards: List<Pair<MaterialCardView, ReadingMaterial>>? = null
    var cardsByView: HashMap<TextView, MaterialCardView>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return FragmentReadingPreferenceBinding.inflate(
            inflater,
            null,
            false
        ).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        optionCards = null
        cardsByView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each option card gets the index of its position, 0 to 5; the continue button gets 6
        // further down.
        binding!!.option1.setOnClickListener(ReadingPreferenceClickListener(this, 0))
        binding!!.option2.setOnClickListener(ReadingPreferenceClickListener(this, 1))
        binding!!.option3.setOnClickListener(ReadingPreferenceClickListener(this, 2))
        binding!!.option4.setOnClickListener(ReadingPreferenceClickListener(this, 3))
        binding!!.option5.setOnClickListener(ReadingPreferenceClickListener(this, 4))
        binding!!.option6.setOnClickListener(ReadingPreferenceClickListener(this, 5))

        binding!!.continueButton.addOnLayoutChangeListener(
            ReadingPreferenceLayoutListener(
                this
            )
        )

        val headingStringToViewMap: HashMap<Int, TextView> = hashMapOf(
            R.string.onboarding_screen_4_heading to binding!!.subheading
        )

        viewModel.playPreview()

        val text = OnboardingStep.READING_GOALS_3.getText(
            requireContext(),
            viewModel.getFirstName(),
            TransportUtils.isNameFirstOnboarding(firebaseRemoteConfig),
        )

        binding!!.subheading.text = text

        // Bound to viewLifecycleOwner, so the observer stops once the view is destroyed and is
        // added afresh each time the view is recreated.
        viewModel.scrollRangeLiveData.observe(
            viewLifecycleOwner,
            QuestionOptionObserver(
                this,
                headingStringToViewMap,
                text
            )
        )

        binding!!.continueButton.setOnClickListener(ReadingPreferenceClickListener(this, 6))
    }

    /**
     * Resolved only when viewModel is first read; requireActivity throws if the fragment is not
     * attached at that point.
     */
    private class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    private fun updateSelectionUI() {
        if (optionCards == null) {
            optionCards = listOf(
                binding!!.option1 to ReadingMaterial.TEXTBOOKS,
                binding!!.option2 to ReadingMaterial.BUSINESS,
                binding!!.option3 to ReadingMaterial.EMAIL,
                binding!!.option4 to ReadingMaterial.RESEARCH_PAPERS,
                binding!!.option5 to ReadingMaterial.NOVELS,
                binding!!.option6 to ReadingMaterial.WEB_ARTICLES
            )
        }

        optionCards?.forEach { (card, value) ->
            val isSelected = selectedTopics.contains(value)

            // Selected cards get the electric200 stroke on a muave3 background, and the others get
            // catalina3 on white.
            val colorStrokeId = if (isSelected) R.color.electric200 else R.color.catalina3
            val colorSelectedId = if (isSelected) R.color.muave3 else R.color.white

            card.setStrokeColor(
                ContextCompat.getColor(
                    requireContext(),
                    colorStrokeId
                )
            )
            card.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    colorSelectedId
                )
            )
        }

        // Continue is shown only while at least one material is selected.
        binding!!.continueButton.visibility = if (selectedTopics.isEmpty())
            View.GONE
        else View.VISIBLE
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}

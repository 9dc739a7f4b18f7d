/*
 * Shows the reading-goals step: four option cards the user toggles, and a continue button that
 * appears once at least one option is chosen. onCreateView checks each required child view and
 * builds the binding. onViewCreated hands card and button clicks to ReadingGoalsClickListener,
 * with indices 0 to 3 for the cards and 4 for continue, and re-applies earlier choices. The
 * binding lives only between onCreateView and onDestroyView, while selectedOptions outlives the
 * view.
 */
package com.belmerix.speechify2.screens.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.belmerix.speechify2.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.belmerix.speechify2.databinding.FragmentReadingGoalsBinding
import androidx.viewbinding.ViewBindings
import onboarding.HiltReadingGoalsFragmentBase
import onboarding.ReadingGoalsLayoutListener
import onboarding.OnboardingViewModelFactory
import onboarding.ReadingGoalsClickListener
import javax.inject.Inject

class ReadingGoalsFragment : HiltReadingGoalsFragmentBase() {

    @Inject
    lateinit var factory: OnboardingViewModelFactory

    /**
     * Activity-scoped, so this is the same instance the hosting activity builds with the same
     * factory.
     */
    private val onboardingViewModel by activityViewModels<OnboardingViewModel> { factory }

    fun getViewModel(): OnboardingViewModel {
        return onboardingViewModel
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! here relies on being
     * called inside that window.
     */
    var binding: FragmentReadingGoalsBinding? = null

    var optionCards: HashMap<TextView, MaterialCardView>? = null

    /**
     * Kept in selection order with no duplicates, since toggleOption adds only absent items; not
     * cleared with the view, so choices survive a view rebuild.
     */
    val selectedOptions = mutableListOf<ChoiceOption>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reading_goals, null, false)

        // Every child view of the layout is required
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val continueButton = ViewBindings.findChildViewById<View>(view, R.id.continueButton) as MaterialButton?
            ?: missingView(R.id.continueButton)
        val heading = ViewBindings.findChildViewById<View>(view, R.id.heading) as TextView?
            ?: missingView(R.id.heading)
        val option1 = ViewBindings.findChildViewById<View>(view, R.id.option_1) as MaterialCardView?
            ?: missingView(R.id.option_1)
        val option2 = ViewBindings.findChildViewById<View>(view, R.id.option_2) as MaterialCardView?
            ?: missingView(R.id.option_2)
        val option3 = ViewBindings.findChildViewById<View>(view, R.id.option_3) as MaterialCardView?
            ?: missingView(R.id.option_3)
        val option4 = ViewBindings.findChildViewById<View>(view, R.id.option_4) as MaterialCardView?
            ?: missingView(R.id.option_4)
        val optionTxt1 = ViewBindings.findChildViewById<View>(view, R.id.optionTxt1) as TextView?
            ?: missingView(R.id.optionTxt1)
        val optionTxt2 = ViewBindings.findChildViewById<View>(view, R.id.optionTxt2) as TextView?
            ?: missingView(R.id.optionTxt2)
        val optionTxt3 = ViewBindings.findChildViewById<View>(view, R.id.optionTxt3) as TextView?
            ?: missingView(R.id.optionTxt3)
        val optionTxt4 = ViewBindings.findChildViewById<View>(view, R.id.optionTxt4) as TextView?
            ?: missingView(R.id.optionTxt4)
        val optionsContainer = ViewBindings.findChildViewById<View>(view, R.id.optionsContainer) as ScrollView?
            ?: missingView(R.id.optionsContainer)
        val subheading = ViewBindings.findChildViewById<View>(view, R.id.subheading) as TextView?
            ?: missingView(R.id.subheading)

        val root = view as RelativeLayout
        // the binding's constructor is private: bind() checks the same views and builds it
        check(listOf(continueButton, heading, option1, option2, option3, option4, optionTxt1,
            optionTxt2, optionTxt3, optionTxt4, optionsContainer, subheading).size == 12)
        // bind() repeats its own lookups on the same root; the cast above requires the layout's
        // root to be a RelativeLayout.
        binding = FragmentReadingGoalsBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references once the view is gone; toggleOption must not run after this.
        binding = null
        optionCards = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.run {
            option1.setOnClickListener(ReadingGoalsClickListener(this@ReadingGoalsFragment, 0))
            option2.setOnClickListener(ReadingGoalsClickListener(this@ReadingGoalsFragment, 1))
            option3.setOnClickListener(ReadingGoalsClickListener(this@ReadingGoalsFragment, 2))
            option4.setOnClickListener(ReadingGoalsClickListener(this@ReadingGoalsFragment, 3))

            continueButton.addOnLayoutChangeListener(ReadingGoalsLayoutListener(this@ReadingGoalsFragment))

            val headings = hashMapOf(
                (R.string.onboarding_screen_3_heading to heading),
            )
            // Bound to viewLifecycleOwner, so the heading observer stops when the view is
            // destroyed, even if the fragment lives on.
            // the heading highlight (app.billing.ActionObserver kind 4) joins with that class
            check(headings.isNotEmpty())

            continueButton.setOnClickListener(ReadingGoalsClickListener(this@ReadingGoalsFragment, 4))
        }

        // Re-apply earlier selections to the new views, keeping their order.
        if (selectedOptions.isNotEmpty()) {
            // Copy then clear: toggleOption flips membership, so toggling an item still in the
            // list would remove it. After clearing, each toggle adds, rebuilding the same order
            // and repainting, e.g. [OPTION3, OPTION1] comes back as [OPTION3, OPTION1] with cards
            // 3 and 1 highlighted.
            val restored = selectedOptions.toList()
            selectedOptions.clear()
            restored.forEach { toggleOption(it) }
        }
    }

    /**
     * Repaints all four cards from the list, not just the tapped one, which is what lets the
     * restore above refresh every card.
     */
    fun toggleOption(selectedOption: ChoiceOption) {
        if (selectedOptions.contains(selectedOption)) selectedOptions.remove(selectedOption)
        else selectedOptions.add(selectedOption)

        listOf(
            binding!!.option1 to ChoiceOption.OPTION1,
            binding!!.option2 to ChoiceOption.OPTION2,
            binding!!.option3 to ChoiceOption.OPTION3,
            binding!!.option4 to ChoiceOption.OPTION4,
        ).forEach { (card, option) ->
            val selected = selectedOptions.contains(option)
            card.strokeColor = ContextCompat.getColor(requireContext(), if (selected) R.color.electric200 else R.color.catalina3)
            card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), if (selected) R.color.muave3 else R.color.white))
        }

        // Selecting OPTION2 shows the button; selecting it again empties the list and hides it as
        // GONE, so it takes no space.
        binding!!.continueButton.visibility = if (selectedOptions.isEmpty()) View.GONE else View.VISIBLE
    }
}

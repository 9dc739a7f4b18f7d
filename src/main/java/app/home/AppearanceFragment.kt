/*
 * Shows the appearance settings screen, where a reader picks a colour theme and font size or opens
 * the font list. Every click goes to an AppearanceViewModel that is shared with the host activity.
 * The view model's fontSize and theme LiveData then flow back through observers that set which
 * views are selected. The screen never sets its selection state directly. The binding exists only
 * between onCreateView and onDestroyView, and both the listeners and the observers are attached in
 * onViewCreated, inside that window.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.FragmentAppearanceHomeBinding
import com.belmerix.speechify2.screens.home.AppearanceViewModel

class AppearanceFragment : BaseHiltFragmentLegacy() {

    companion object {
        private const val defaultIndex = 0
    }

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same theme and
     * font size state.
     */
    private val viewModel: AppearanceViewModel by activityViewModels()

    /**
     * Non-null only from onCreateView until onDestroyView; every `!!` in this class depends on
     * being called inside that span.
     */
    private var binding: FragmentAppearanceHomeBinding? = null

    /**
     * One listener class serves all seven controls: 0–3 choose a theme, 4–5 choose a font size and
     * 6 opens the font list. Any other index does nothing, so these numbers must match the ones
     * passed in onViewCreated.
     */
    private inner class ThemeOptionClickListener(private val index: Int) : View.OnClickListener {

        override fun onClick(v: View?) {

            when(index){
                0 -> {
                    viewModel.onClickTheme(THEME_DARK)
                }
                1 -> {
                    viewModel.onClickTheme(THEME_LIGHT)
                }
                2 -> {
                    viewModel.onClickTheme(THEME_SEPIA)
                }
                3 -> {
                    viewModel.onClickTheme(THEME_AS_SYSTEM)
                }
                4 -> {
                    viewModel.onClickFontSize(FONT_LARGE)
                }
                5 -> {
                    viewModel.onClickFontSize(FONT_MEDIUM)
                }
                6 -> {
                    viewModel.onClickFonts()
                }
            }
        }
    }

    /**
     * Index 0 handles font size values and index 1 handles theme values. A value that matches no
     * branch leaves the current selection as it is.
     */
    private inner class ThemeObserver(private val index: Int) : Observer<Int> {
        override fun onChanged(t: Int) {
            when(index){
                0 -> {
                    when (t) {
                        // FONT_MEDIUM marks the small button, which matches index 5, where
                        // imageButtonFontSmall sends FONT_MEDIUM.
                        FONT_MEDIUM -> {
                            binding!!.imageButtonFontSmall.isSelected = true
                            binding!!.imageButtonFontLarge.isSelected = false

                        }
                        FONT_LARGE -> {
                            binding!!.imageButtonFontLarge.isSelected = true
                            binding!!.imageButtonFontSmall.isSelected = false
                        }
                    }
                }
                1 -> {
                    when (t) {
                        // Each theme branch selects exactly one of the four theme views and clears
                        // the other three.
                        THEME_AS_SYSTEM -> {
                            binding!!.imageViewThemeDark.isSelected = false
                            binding!!.imageViewThemeLight.isSelected = false
                            binding!!.imageViewThemeSepia.isSelected = false
                            binding!!.imageViewThemeSystem.isSelected = true
                        }
                        THEME_DARK -> {
                            binding!!.imageViewThemeDark.isSelected = true
                            binding!!.imageViewThemeLight.isSelected = false
                            binding!!.imageViewThemeSepia.isSelected = false
                            binding!!.imageViewThemeSystem.isSelected = false
                        }
                        THEME_LIGHT -> {
                            binding!!.imageViewThemeDark.isSelected = false
                            binding!!.imageViewThemeLight.isSelected = true
                            binding!!.imageViewThemeSepia.isSelected = false
                            binding!!.imageViewThemeSystem.isSelected = false
                        }
                        THEME_SEPIA -> {
                            binding!!.imageViewThemeDark.isSelected = false
                            binding!!.imageViewThemeLight.isSelected = false
                            binding!!.imageViewThemeSepia.isSelected = true
                            binding!!.imageViewThemeSystem.isSelected = false
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_appearance_home, null, false)
        // The binding wraps the view that was just inflated, and its root is that same view.
        binding = FragmentAppearanceHomeBinding.bind(v)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views once the view is destroyed; the observers tied to viewLifecycleOwner
        // have already stopped by this point.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        binding!!.imageViewFontCaret.requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The numbers passed here pick the action in ThemeOptionClickListener.
        binding!!.imageViewThemeDark.setOnClickListener(ThemeOptionClickListener(0))
        binding!!.imageViewThemeLight.setOnClickListener(ThemeOptionClickListener(1))
        binding!!.imageViewThemeSepia.setOnClickListener(ThemeOptionClickListener(2))
        binding!!.imageViewThemeSystem.setOnClickListener(ThemeOptionClickListener(3))

        binding!!.imageButtonFontLarge.setOnClickListener(ThemeOptionClickListener(4))
        binding!!.imageButtonFontSmall.setOnClickListener(ThemeOptionClickListener(5))

        binding!!.constraintLayoutFonts.setOnClickListener(ThemeOptionClickListener(6))

        // LiveData sends its latest value when the view becomes active, so the selection matches
        // the stored state as soon as the screen appears.
        viewModel.fontSize.observe(viewLifecycleOwner, ThemeObserver(0))
        viewModel.theme.observe(viewLifecycleOwner, ThemeObserver(1))
    }

}

/*
 * Shows a dialog whose root view is a ViewPager2 with two pages: the appearance page and the font
 * page. onCreateView inflates the layout and keeps the binding, and onViewCreated then attaches
 * the pager adapter and observes the activity-scoped view model's appearance state. Page fragments
 * are created through the child fragment manager, so they belong to this dialog.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belmerix.speechify2.databinding.DialogAppearanceBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.AppearanceViewModel
import java.util.Objects

class AppearanceDialogFragment : DialogFragment() {

  var binding: DialogAppearanceBinding? = null
  private val viewModel: AppearanceViewModel by activityViewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // The layout root must be a ViewPager2 or the cast throws; the same view serves as both
    // binding root and pager.
    val viewPager = Objects.requireNonNull(inflater.inflate(R.layout.dialog_appearance, null, false), "rootView") as ViewPager2
    return DialogAppearanceBinding(viewPager, viewPager).also { binding = it }.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val pageAdapter = AppearancePagerAdapter(childFragmentManager, lifecycle)
    // binding was set in onCreateView, which runs first, so the non-null assertion holds here.
    binding!!.viewPager.adapter = pageAdapter

    viewModel.appearanceState.observe(viewLifecycleOwner, AppearancePageObserver(this))
  }

  inner class AppearancePagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int = 2

    override fun createFragment(pos: Int): Fragment {
       // Any position other than 0 gives the font page; with a count of 2 that is position 1.
       return if (pos == 0) AppearanceFragment() else AppearanceFontFragment()
    }
  }

}

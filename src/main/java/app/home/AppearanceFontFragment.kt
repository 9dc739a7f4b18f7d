/*
 * Lists the reader fonts in a RecyclerView and writes the picked font to the reader settings of an
 * activity-scoped AppearanceViewModel. onViewCreated sets up the list. It then observes the fonts,
 * theme and font size with the view lifecycle owner, so updates stop with the view, and pushes
 * each value into the adapter.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belmerix.speechify2.databinding.FragmentAppearanceFontBinding
import com.belmerix.speechify2.screens.home.AppearanceViewModel
import app.longtext.FontListAdapter
import app.billing.ReaderSettings

class AppearanceFontFragment : BaseHiltFragment() {

    private val viewModel: AppearanceViewModel by activityViewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView. onViewCreated and onResume dereference it
     * with !!, so they must run inside that window.
     */
    private var binding: FragmentAppearanceFontBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentAppearanceFontBinding.inflate(inflater).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Lay the list out again whenever the screen comes back
        binding!!.root.requestLayout()
    }

    /**
     * Built once per fragment instance, so it outlives a destroyed view. Each onViewCreated
     * attaches it to the new RecyclerView and sets its selection callback again.
     */
    private val fontAdapter = FontListAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.recyclerView.apply {
            setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(requireContext())
            this.layoutManager = layoutManager
            adapter = fontAdapter
        }
        fontAdapter.onFontSelected = { font: ReaderSettings.Font ->
            viewModel.readerSettings.updateFontName(font)
        }

        viewModel.fontsFlow.observe(viewLifecycleOwner) {
            fontAdapter.fonts = it
        }

        viewModel.themeFlow.observe(viewLifecycleOwner) {
            fontAdapter.textColor = it.textColor
        }

        viewModel.fontSizeFlow.observe(viewLifecycleOwner) {
            fontAdapter.textSize = it
        }
    }
}

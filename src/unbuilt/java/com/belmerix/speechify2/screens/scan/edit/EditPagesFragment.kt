package com.belmerix.speechify2.screens.scan.edit

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.sections.GridSpacingItemDecoration
import app.sections.SwipeDragCallback
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import databinding.FragmentEditPagesBinding
import app.camera.ObserverDispatcher
import editpages.BaseFragment
import editpages.EditPagesClickListener
import app.editpages.EditPagesListener
import app.editpages.PagesAdapter
import views.ViewLookup
import kotlin.math.roundToInt

class EditPagesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_pages, container, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.closeButton
        // Views are looked up one by one in a fixed order. Each step updates missingId first, so
        // the exception below names the first view that is absent.
        val closeButton = ViewLookup.findChildViewById(view, R.id.closeButton) as ImageButton?
        if (closeButton != null) {
            missingId = R.id.deleteSelectedButton
            val deleteSelectedButton = ViewLookup.findChildViewById(view, R.id.deleteSelectedButton) as ImageButton?
            if (deleteSelectedButton != null) {
                missingId = R.id.doneButton
                val doneButton = ViewLookup.findChildViewById(view, R.id.doneButton) as Button?
                if (doneButton != null) {
                    missingId = R.id.noItemsSelected
                    val noItemsSelected = ViewLookup.findChildViewById(view, R.id.noItemsSelected) as LinearLayout?
                    if (noItemsSelected != null) {
                        missingId = R.id.recyclerView
                        val recyclerView = ViewLookup.findChildViewById(view, R.id.recyclerView) as RecyclerView?
                        if (recyclerView != null) {
                            missingId = R.id.selectAllButton
                            val selectAllButton = ViewLookup.findChildViewById(view, R.id.selectAllButton) as Button?
                            if (selectAllButton != null) {
                                missingId = R.id.selectedPagesCount
                                val selectedPagesCount = ViewLookup.findChildViewById(view, R.id.selectedPagesCount) as TextView?
                                if (selectedPagesCount != null) {
                                    missingId = R.id.selectionTools
                                    val selectionTools = ViewLookup.findChildViewById(view, R.id.selectionTools) as LinearLayout?
                                    if (selectionTools != null) {
                                        // The layout root must be a LinearLayout, or this cast
                                        // throws ClassCastException.
                                        binding = FragmentEditPagesBinding(view as LinearLayout, closeButton,
                                            deleteSelectedButton, doneButton, noItemsSelected, recyclerView,
                                            selectAllButton, selectedPagesCount, selectionTools)
                                        return binding!!.root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message uses the resource name rather than
        // the raw integer id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    var binding: FragmentEditPagesBinding? = null

    lateinit var pagesAdapter: PagesAdapter

    /**
     * Scoped to the activity's ViewModelStore, so every fragment of the same activity shares this
     * ScanViewModel, and it outlives this fragment's view.
     */
    private val viewModel: ScanViewModel by createViewModelLazy(ScanViewModel::class, { requireActivity().viewModelStore }, factoryProducer = { requireActivity().defaultViewModelProviderFactory })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pagesListener = EditPagesListener(this)
        pagesAdapter = PagesAdapter(pagesListener)
        val index = DEFAULT_INDEX

        // onViewCreated runs after onCreateView has set binding, so binding is non-null here.
        binding!!.apply {
            recyclerView.apply {
                layoutManager = GridLayoutManager(this@EditPagesFragment.context, 3, GridLayoutManager.VERTICAL, false)
                adapter = pagesAdapter
                // Spacing of 16dp converted to whole pixels, e.g. 16 × density 2.0 = 32px. The
                // span count 3 must match the grid's 3 columns above.
                addItemDecoration(GridSpacingItemDecoration(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, requireContext().resources.displayMetrics).roundToInt(), true, index))
                ItemTouchHelper(SwipeDragCallback(pagesAdapter)).attachToRecyclerView(this)
            }
            // The code picks the action inside EditPagesClickListener: 0 close, 1 done, 2 select
            // all, 3 delete selected. Each button needs a distinct code.
            closeButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 0))
            deleteSelectedButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 3))
            doneButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 1))
            selectAllButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 2))
            // Tied to viewLifecycleOwner, so page updates stop once the view is destroyed, even
            // while the fragment lives on.
            viewModel.pages.observe(viewLifecycleOwner, ObserverDispatcher(this@EditPagesFragment))
        }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}

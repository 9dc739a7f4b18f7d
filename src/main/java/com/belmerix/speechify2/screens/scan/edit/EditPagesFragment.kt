/*
 * Inflates the page-editing screen, confirms that every required child view is present, then binds
 * it and wires up four things: a three-column grid of pages with drag and swipe handling, four
 * buttons, and an observer of the scan's pages. onCreateView creates the binding, onViewCreated
 * uses it through binding!!, and onDestroyView clears it. The binding is therefore non-null only
 * while the view exists. The view model comes from the activity's store, so this screen shares its
 * page list with other fragments of the same activity.
 */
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
import com.belmerix.speechify2.databinding.FragmentEditPagesBinding
import app.editpages.EditPagesObserver
import editpages.BaseFragment
import editpages.EditPagesClickListener
import app.editpages.EditPagesListener
import app.editpages.PagesAdapter
import androidx.viewbinding.ViewBindings
import kotlin.math.roundToInt

class EditPagesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing attachToRoot = false returns the bare inflated root and uses container only for
        // layout params; the fragment manager adds the view to the container itself.
        val view = inflater.inflate(R.layout.fragment_edit_pages, container, false)
        // id of the view being looked up, reported if it is missing
        var missingId = R.id.closeButton
        // Before each lookup, missingId is moved to the id about to be checked, so when a lookup
        // returns null it names exactly that view. For example, if closeButton and
        // deleteSelectedButton exist but doneButton does not, the throw reports R.id.doneButton.
        val closeButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.closeButton)
        if (closeButton != null) {
            missingId = R.id.deleteSelectedButton
            val deleteSelectedButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.deleteSelectedButton)
            if (deleteSelectedButton != null) {
                missingId = R.id.doneButton
                val doneButton = ViewBindings.findChildViewById<Button>(view, R.id.doneButton)
                if (doneButton != null) {
                    missingId = R.id.noItemsSelected
                    val noItemsSelected = ViewBindings.findChildViewById<LinearLayout>(view, R.id.noItemsSelected)
                    if (noItemsSelected != null) {
                        missingId = R.id.recyclerView
                        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                        if (recyclerView != null) {
                            missingId = R.id.selectAllButton
                            val selectAllButton = ViewBindings.findChildViewById<Button>(view, R.id.selectAllButton)
                            if (selectAllButton != null) {
                                missingId = R.id.selectedPagesCount
                                val selectedPagesCount = ViewBindings.findChildViewById<TextView>(view, R.id.selectedPagesCount)
                                if (selectedPagesCount != null) {
                                    missingId = R.id.selectionTools
                                    val selectionTools = ViewBindings.findChildViewById<LinearLayout>(view, R.id.selectionTools)
                                    if (selectionTools != null) {
                                        // The layout root must be a LinearLayout, or this cast
                                        // throws ClassCastException.
                                        // The generated binding's constructor is private; bind() looks the same views up.
                                        binding = FragmentEditPagesBinding.bind(view as LinearLayout)
                                        return binding!!.root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup failed; getResourceName turns the numeric id into its
        // "package:type/entry" name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, so the binding is dropped here to release
        // the destroyed hierarchy; any binding!! after this point throws.
        binding = null
    }

    var binding: FragmentEditPagesBinding? = null

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pagesAdapter: PagesAdapter

    /**
     * Store and factory both come from the activity, so every fragment of that activity asking for
     * ScanViewModel gets the same instance; the lazy delegate calls requireActivity() on first
     * access, which must happen while attached.
     */
    val viewModel: ScanViewModel by createViewModelLazy(ScanViewModel::class, { requireActivity().viewModelStore }, factoryProducer = { requireActivity().defaultViewModelProviderFactory })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new listener and adapter are built for every view creation, so a recreated view starts
        // with a fresh adapter that the observer below fills.
        val pagesListener = EditPagesListener(this)
        pagesAdapter = PagesAdapter(pagesListener)
        val index = DEFAULT_INDEX

        binding!!.apply {
            recyclerView.apply {
                // The column count 3 also appears as the decoration's first argument; change them
                // together.
                layoutManager = GridLayoutManager(this@EditPagesFragment.context, 3, GridLayoutManager.VERTICAL, false)
                adapter = pagesAdapter
                // 16 dp becomes pixels by multiplying by the screen density and rounding: at
                // density 2.0 that is 32 px, at 2.625 it is 42 px.
                addItemDecoration(GridSpacingItemDecoration(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, requireContext().resources.displayMetrics).roundToInt(), true, index))
                // The gesture callback receives the same adapter instance that the grid displays.
                ItemTouchHelper(SwipeDragCallback(pagesAdapter)).attachToRecyclerView(this)
            }
            // All four buttons share one listener class and are told apart only by the integer:
            // close 0, done 1, select all 2, delete selected 3.
            closeButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 0))
            deleteSelectedButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 3))
            doneButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 1))
            selectAllButton.setOnClickListener(EditPagesClickListener(this@EditPagesFragment, 2))
            // Observing with viewLifecycleOwner ends the subscription at onDestroyView, so a
            // recreated view does not add a second observer; LiveData hands over its current value
            // on subscription, so existing pages show at once.
            viewModel.pagesLiveData.observe(viewLifecycleOwner, EditPagesObserver(this@EditPagesFragment))
        }
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}

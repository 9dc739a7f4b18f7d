/*
 * Lets the user adjust the four-corner outline of each scanned page and writes the result back to
 * the shared scan state. Pages come from the activity-scoped ScanViewModel and fill a horizontal
 * thumbnail strip. Choosing one pushes it through CropViewModel's LiveData, whose observer records
 * selectedPage and loads the photo through Glide into CropImageTarget, which sets imageSize.
 * applyCrop needs both selectedPage and imageSize; it rescales the PolygonView points from preview
 * pixels to the page's size and stores them as that page's corners. The binding exists only
 * between onCreateView and onDestroyView, and the page counter is refreshed after list, selection
 * and crop changes.
 */
package com.belmerix.speechify2.screens.scan.crop

import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.polygon.PolygonView
import app.camera.LogUtils
import com.amplitude.api.Amplitude
import org.json.JSONObject
import androidx.navigation.fragment.findNavController
import app.listeners.CropFragmentBase
import app.listeners.SelectedImagesAdapter
import app.listeners.CropFragmentClickListener
import app.listeners.CropImageTarget
import com.belmerix.speechify2.databinding.FragmentCropBinding
import app.sections.SpacingItemDecoration
import kotlin.math.roundToInt

class CropFragment : CropFragmentBase(), SelectedImagesAdapter.SelectionListener {

    /**
     * Scoped to the activity, so the page list and corner edits are shared beyond this fragment.
     */
    val scanViewModel: ScanViewModel by activityViewModels()
    /**
     * Scoped to this fragment; it holds only the page chosen in the strip.
     */
    private val cropViewModel: CropViewModel by viewModels()

    /**
     * The fragment is the adapter's selection listener, so taps on thumbnails arrive in
     * onImageSelected.
     */
    val pageAdapter = SelectedImagesAdapter(this)

    /**
     * Size of the photo as shown in the preview. The polygon points are in this space, and
     * applyCrop does nothing until it is set.
     */
    var imageSize: Size? = null

    /**
     * Page whose photo is loaded; it is set by the cropViewModel observer.
     */
    var selectedPage: ScanViewModel.ScanPage? = null

    override fun onImageSelected(page: ScanViewModel.ScanPage?) {
        // A null selection returns before assigning, so the current page and its observers are
        // left untouched.
        cropViewModel.pages.value = page ?: return
    }

    fun applyCrop() {
        val oldPage = selectedPage ?: return
        val oldPageSize = imageSize ?: return
        val correctPoints = binding.polygonView.points
            .map { it.value }
            .toMutableList()

        // With no points, nothing is rescaled or saved.
        if (correctPoints.isNotEmpty()) {
            // Map the points from the preview image size to the page's target size
            val newPageSize = oldPage.size ?: return
            var scaleX = newPageSize.width.toFloat() / oldPageSize.width
            var scaleY = newPageSize.height.toFloat() / oldPageSize.height
            var translateX = 0.0f
            var translateY = 0.0f

            // Both axes take the larger scale so the aspect ratio is kept, and the translate
            // centres the preview on the axis that would otherwise fall short. For a 1000x500
            // preview and a 2000x2000 page, scaleX 2 becomes 4 and translateX is (2000/4 - 1000)/2
            // = -250, so the centre point (500, 250) maps to (1000, 1000). With equal scales there
            // is no translation.
            if (scaleX < scaleY) {
                scaleX = scaleY
                translateX = (newPageSize.width / scaleX - oldPageSize.width) / 2
            } else if (scaleY < scaleX) {
                scaleY = scaleX
                translateY = (newPageSize.height / scaleY - oldPageSize.height) / 2
            }

            val newPoints = correctPoints.map { point ->
                PointF(
                    (point.x + translateX) * scaleX,
                    (point.y + translateY) * scaleY
                )
            }

            scanViewModel.apply {
                val imagePath = oldPage.path
                val properties = emptyMap<String, Any>()
                Amplitude.getInstance().logEvent("android_" + "applied_new_page_boundary", JSONObject(properties))
                LogUtils.appendAndLog(
                    StringBuilder("track: eventName: ").append("applied_new_page_boundary"),
                    ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                )

                Log.d("ScanViewModel", "Before updating " + pages)
                // Pages are matched by path; if none matches, no corners change but updatePages
                // still runs.
                val page = pages.firstOrNull { it.path == imagePath }
                if (page != null) {
                    // The polygon's getter gives the corners clockwise from the top-left, the
                    // order of a page's corners.
                    page.corners = newPoints
                }
                updatePages()
                Log.d("ScanViewModel", "Updating $imagePath with $newPoints")
                Log.d("ScanViewModel", "After updating " + pages)
            }
        }
    }

    private var _binding: FragmentCropBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the returned root is added by the fragment manager.
        val view = inflater.inflate(R.layout.fragment_crop, container, false)
        // Id of the first required child view that could not be found
        var missingId = R.id.bottomBar
        // Each lookup first records its id in missingId, so a failure anywhere in the chain names
        // the exact view: if doneButton is absent, the message names doneButton.
        val bottomBar = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.bottomBar)
        if (bottomBar != null) {
            missingId = R.id.closeButton
            val closeButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.closeButton)
            if (closeButton != null) {
                missingId = R.id.doneButton
                val doneButton = ViewBindings.findChildViewById<Button>(view, R.id.doneButton)
                if (doneButton != null) {
                    missingId = R.id.polygonView
                    val polygonView = ViewBindings.findChildViewById<PolygonView>(view, R.id.polygonView)
                    if (polygonView != null) {
                        missingId = R.id.previewImageView
                        val previewImageView = ViewBindings.findChildViewById<ImageView>(view, R.id.previewImageView)
                        if (previewImageView != null) {
                            missingId = R.id.recyclerView
                            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
                            if (recyclerView != null) {
                                missingId = R.id.relativeLayout
                                val relativeLayout = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.relativeLayout)
                                if (relativeLayout != null) {
                                    missingId = R.id.textViewCropItem
                                    val textViewCropItem = ViewBindings.findChildViewById<TextView>(view, R.id.textViewCropItem)
                                    if (textViewCropItem != null) {
                                        missingId = R.id.totalPagesCount
                                        val totalPagesCount = ViewBindings.findChildViewById<TextView>(view, R.id.totalPagesCount)
                                        if (totalPagesCount != null) {
                                            // The generated binding's constructor is private; bind() looks the same views up.
                                            _binding = FragmentCropBinding.bind(view as ConstraintLayout)
                                            return binding.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be freed while the fragment lives on;
        // binding throws until the next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipped when the fragment has no activity, which leaves the strip without an adapter or
        // layout manager.
        activity?.let { context ->
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerView.apply {
                adapter = pageAdapter
                setLayoutManager(layoutManager)
                // 12dp converted to pixels
                addItemDecoration(
                    SpacingItemDecoration(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12.0f, context.resources.displayMetrics
                        ).roundToInt(),
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12.0f, context.resources.displayMetrics
                        ).roundToInt()
                    )
                )
            }
        }

        // The crop is applied before leaving so the points are saved first.
        // (the listener's finish goes on to the edit-pages screen)
        binding.doneButton.setOnClickListener(CropFragmentClickListener(this, 0))

        binding.closeButton.setOnClickListener(CropFragmentClickListener(this, 1))

        // Saves the crop without leaving the screen, then refreshes the counter.
        binding.textViewCropItem.setOnClickListener {
            applyCrop()
            updatePageCount()
        }

        // Tied to this fragment's lifecycle, so its loads stop with the fragment.
        val requestManager = Glide.with(this)

        scanViewModel.pagesLiveData.observe(viewLifecycleOwner) {
            val pagesList = it
            // The adapter gets a copy, so it does not see changes to the view model's list until
            // the next emission.
            pageAdapter.pages = pagesList.toList()
            // The first page is shown when the screen opens.
            if (selectedPage == null && pagesList.isNotEmpty()) {
                pageAdapter.selectPosition(0)
            }
            updatePageCount()
        }

        cropViewModel.pages.observe(viewLifecycleOwner) {
            // Recorded before the lookup, so selectedPage changes even when the page is not in the
            // adapter's list.
            selectedPage = it

            // The adapter's copy is searched by path; with no match, nothing is loaded.
            val page = pageAdapter.pages.find { page ->
                page.path == it.path
            } ?: return@observe

            // The target shows the photo, sets imageSize to its shown size and maps the page's
            // corners onto it, so the outline matches the photo as scaled to fit.
            requestManager
                .load(page.path)
                .into(CropImageTarget(this, page))

            updatePageCount()
            binding.polygonView.setVisibility(View.VISIBLE)
        }

        // Logged on every view creation, so returning to the screen logs it again.
        val properties = emptyMap<String, Any>()
        Amplitude.getInstance().logEvent("android_" + "crop_started", JSONObject(properties))
        LogUtils.appendAndLog(
            StringBuilder("track: eventName: ").append("crop_started"),
            ", properties : ", properties, ' ', "AnalyticsManagerLogging"
        )
    }

    /** Shows the polygon once CropImageTarget has placed its corners. */
    fun displayFaster() {
        binding.polygonView.visibility = View.VISIBLE
    }

    fun updatePageCount() {
        val oldPage = selectedPage ?: return
        // This is a 1-based position in the scan list. A page missing from the list gives -1 + 1 =
        // 0.
        val oldPageIndex = scanViewModel.pages.indexOf(oldPage) + 1
        // The item count picks the plural form and fills the second placeholder, so the third of
        // five pages passes 3 and 5.
        val text = resources.getQuantityString(
            R.plurals.no_of_pages, pageAdapter.itemCount, oldPageIndex, pageAdapter.itemCount
        )

        binding.totalPagesCount.text = text
    }
}

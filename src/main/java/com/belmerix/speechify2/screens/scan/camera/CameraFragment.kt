/*
 * Drives the scan camera screen: onCreateView inflates the layout, checks that each required child
 * view exists and keeps a view binding that onDestroyView clears, so the binding is only non-null
 * between those two calls. onViewCreated logs a scan-start analytics event, wires the buttons to
 * shared click listeners chosen by an index and attaches observers to the activity-scoped scan
 * view model and the fragment-scoped camera view model. When Glide finishes loading a captured
 * image, notifyImageAdded shows the thumbnail and re-enables the capture and done controls on the
 * main thread, then tells the camera view model. showTutorialDialog builds a non-cancelable dialog
 * whose single action logs an event, dismisses the dialog and then runs the caller's listener.
 */
package com.belmerix.speechify2.screens.scan.camera

import app.camera.LogUtils
import com.amplitude.api.Amplitude
import org.json.JSONObject
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.Camera
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.camera.ui.CameraClickListener
import app.camera.ui.CameraIssueReportClickListener
import app.camera.ui.CameraLiveDataObserver
import app.camera.ui.HiltCameraFragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanFlowActivity
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.common.util.concurrent.ListenableFuture
import com.belmerix.speechify2.databinding.FragmentCameraBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraFragment : HiltCameraFragment() {
    /**
     * Scoped to the host activity, so this fragment shares one ScanViewModel instance, with its
     * pages and permission state, with the other fragments of that activity.
     */
    val scanViewModel by activityViewModels<ScanViewModel>()
    /**
     * The ownerProducer returns this fragment, so the CameraViewModel lives as long as the
     * fragment, not the activity.
     */
    val cameraViewModel by viewModels<CameraViewModel>(ownerProducer = { this })

    @JvmField
    var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null

    @JvmField
    var isCapturing = false
    @JvmField
    var imageCapture: ImageCapture? = null
    @JvmField
    var imageAnalysis: Camera? = null

    @JvmField
    var cameraMode = 1

    /**
     * Holds the view binding only between onCreateView and onDestroyView; every binding!! below
     * throws NullPointerException if it runs outside that window.
     */
    @JvmField
    var binding: FragmentCameraBinding? = null

    /**
     * Glide request listener for the latest captured image; both callbacks return false, which
     * lets Glide carry on with its own handling of the target.
     */
    val notifyImageAdded = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // Only logs the failure; the capture and done buttons are left as they were.
            Log.e("CAMERA_FRAGMENT", "Something went wrong", e)
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            Log.d("CAMERA_FRAGMENT", "onResourceReady")
            // The view updates are posted to Dispatchers.Main within the fragment's
            // lifecycleScope.
            lifecycleScope.launch(Dispatchers.Main) {
                val cameraBinding = binding!!
                cameraBinding.lastImageImageView.setImageDrawable(resource)
                cameraBinding.doneButton.visibility = View.VISIBLE
                cameraBinding.takePictureButton.isEnabled = true
                cameraBinding.progressBar.visibility = View.INVISIBLE
                cameraBinding.doneButton.isEnabled = true
                // Reports the added image to the fragment-scoped view model after the thumbnail
                // and buttons are updated.
                cameraViewModel.onImageAdded()
            }
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_camera, container, false)
        // Tracks the ID being checked so that, when a lookup fails, the exception after the run
        // block names the missing view; e.g. if doneButton is absent, id still equals
        // R.id.doneButton when return@run exits.
        var id = R.id.buttonGallery
        // Binds every required child view and stops at the first one that is missing.
        run {
            val buttonGallery = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.cameraXPreview
            val cameraXPreview = ViewBindings.findChildViewById<PreviewView>(view, id) ?: return@run
            id = R.id.captureHintTextView
            val captureHintTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.captureHintView
            val captureHintView = ViewBindings.findChildViewById<CardView>(view, id) ?: return@run
            id = R.id.closeButton
            val closeButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.constraintLayout
            val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.doneButton
            val doneButton = ViewBindings.findChildViewById<MaterialButton>(view, id) ?: return@run
            id = R.id.imageCountTextView
            val imageCountTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.lastImageContainer
            val lastImageContainer = ViewBindings.findChildViewById<CardView>(view, id) ?: return@run
            id = R.id.lastImageImageView
            val lastImageImageView = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.progressBar
            val progressBar =
                ViewBindings.findChildViewById<CircularProgressIndicator>(view, id) ?: return@run
            id = R.id.reportBugButton
            val reportBugButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.takePictureButton
            val takePictureButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.toggleFlashButton
            val toggleFlashButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            // The generated binding's constructor is private; bind() looks the same views up.
            val cameraBinding = FragmentCameraBinding.bind(view as ConstraintLayout)
            binding = cameraBinding
            // Returns from onCreateView, so the throw below is reached only through a return@run.
            return cameraBinding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference releases the view hierarchy while the fragment itself may outlive
        // its view, e.g. on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty map becomes an empty JSON object for Amplitude and is also passed to the log
        // line.
        val properties = emptyMap<String, Any>()
        // The prefix means Amplitude receives android_scan_started, while the log line shows plain
        // scan_started.
        Amplitude.getInstance().logEvent("android_" + "scan_started", JSONObject(properties))
        LogUtils.appendAndLog(
            StringBuilder("track: eventName: ").append("scan_started"),
            ", properties : ",
            properties,
            ' ',
            "AnalyticsManagerLogging",
        )

        // The index selects the action of the shared listener.
        binding!!.toggleFlashButton.setOnClickListener(CameraClickListener(this, 0))
        binding!!.takePictureButton.setOnClickListener(CameraClickListener(this, 1))
        binding!!.closeButton.setOnClickListener(CameraClickListener(this, 2))
        binding!!.doneButton.setOnClickListener(CameraClickListener(this, 3))
        // The report button uses one shared listener instance that is not given this fragment.
        binding!!.reportBugButton.setOnClickListener(CameraIssueReportClickListener.INSTANCE)
        // The gallery button opens the host's gallery picker; listener 4 (the done event, which
        // finishes the scan) belongs to the finish step, not to the gallery.
        binding!!.buttonGallery.setOnClickListener { (requireActivity() as ScanFlowActivity).pickFromGallery() }

        // Observers are bound to the view lifecycle and stop when the view is destroyed. The index
        // selects which event the shared observer handles.
        // Each observer kind is attached to the live data of its type: 0 the camera permission
        // (Boolean), 1 the pages (List), 2 a new page (ScanPage), 3 the tutorial event (Boolean).
        scanViewModel.cameraPermission.observe(viewLifecycleOwner, CameraLiveDataObserver(this, 0))
        scanViewModel.pagesLiveData.observe(viewLifecycleOwner, CameraLiveDataObserver(this, 1))
        scanViewModel.pageLiveData.observe(viewLifecycleOwner, CameraLiveDataObserver(this, 2))
        // Unlike the three observers above, this one watches the fragment-scoped CameraViewModel.
        cameraViewModel.showTutorialEvent.observe(viewLifecycleOwner, CameraLiveDataObserver(this, 3))
    }

    /**
     * Show a dialog with a tutorial for users.
     */
    fun showTutorialDialog(
        @StringRes title: Int,
        @StringRes description: Int,
        @StringRes actionText: Int,
        @DrawableRes image: Int,
        onClick: View.OnClickListener,
    ) {
        // Logged before the activity check, so the viewed event is sent even when the fragment has
        // no activity and no dialog is shown.
        val properties = emptyMap<String, Any>()
        Amplitude.getInstance().logEvent("android_" + "camera_tutorial_viewed", JSONObject(properties))
        // Writes the log line directly with Log.d; with empty properties it reads "track:
        // eventName: camera_tutorial_viewed, properties : {}" followed by a space.
        Log.d(
            "AnalyticsManagerLogging",
            StringBuilder("track: eventName: ").append("camera_tutorial_viewed")
                .append(", properties : ").append(properties).append(' ').toString(),
        )
        // With no attached activity the whole block is skipped and nothing is shown.
        activity?.let {
            // Inflated with a null parent and attachToRoot false, because the dialog builder takes
            // the view through setView.
            val view = layoutInflater.inflate(R.layout.dialog_tutorial, null, false)
            // Same missing-view check as in onCreateView: id holds the ID of the view whose lookup
            // failed.
            var id = R.id.buttonAction
            run {
                val buttonAction = ViewBindings.findChildViewById<AppCompatButton>(view, id) ?: return@run
                id = R.id.imageViewDialog
                val imageViewDialog = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
                id = R.id.textViewDescription
                val textViewDescription = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
                id = R.id.textViewTitle
                val textViewTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog, so the action button is the only way out; show() returns the dialog so
                // that the button can dismiss it.
                val dialog =
                    MaterialAlertDialogBuilder(it, R.style.MaterialAlertDialog_Rounded)
                        .setView(view as ConstraintLayout)
                        .setCancelable(false)
                        .show()
                // The content is set after show(), on views that already belong to the shown
                // dialog.
                imageViewDialog.setImageResource(image)
                textViewTitle.setText(title)
                textViewDescription.setText(description)
                buttonAction.setText(actionText)
                // ActionClickListener's case 5 (app.auth.ui, not in the build: it merges the auth,
                // home and player screens' clicks): track, dismiss, then run the step's action.
                buttonAction.setOnClickListener { v ->
                    Amplitude.getInstance().logEvent("android_" + "camera_tutorial_dismissed", JSONObject(emptyMap<String, Any>()))
                    // Dismissed before onClick runs, so the caller's action starts with the dialog
                    // already closed.
                    dialog.dismiss()
                    onClick.onClick(v)
                }
                // Returns from showTutorialDialog itself, skipping the throw that follows the run
                // block.
                return
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }

    companion object {
        const val ZERO = 0
        const val CLASS_MARKER = 0
    }
}

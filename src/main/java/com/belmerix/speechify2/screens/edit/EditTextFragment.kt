package com.belmerix.speechify2.screens.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.Resource
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.longtext.EditPagesAdapter
import app.ui.edit.EditTextClickListener
import app.ui.edit.EditTextFragmentBase
import app.ui.edit.EditTextObserver
import com.belmerix.speechify2.databinding.FragmentEditTextBinding
import com.belmerix.speechify2.screens.home.ListenViewModel

/**
 * The editor: the record's title (binding.editText) above its pages (one editable text each, in
 * EditPagesAdapter). Save hands both to ListenViewModel (SavePagesCoroutine: the changed pages to
 * Room and the title to Firestore, then UpdatePageWorker uploads them) and returns RESULT_OK with
 * the record's id and title; Cancel returns RESULT_CANCELED and changes nothing. app.ui.edit holds its Hilt
 * base, click listener (0 save, 1 cancel) and observers (0 pages, 1 save status, 2 title, 3 char index).
 */
class EditTextFragment : EditTextFragmentBase() {

    companion object {
        const val REQUEST_CODE = 23
        const val ARG_RECORD_ID = "recordId"
        const val ARG_POSITION = "position"
    }

    lateinit var binding: FragmentEditTextBinding

    val listenViewModel: ListenViewModel by activityViewModels {
        ((requireActivity().application as HiltApplicationBase).generatedComponent() as AppComponent).listenViewModelFactory()
    }

    @JvmField
    val pagesAdapter = EditPagesAdapter()

    /** True from the save's Loading until its result: page reloads don't overwrite the edits meanwhile. */
    @JvmField
    var isSaving = false

    /** The reading position (a character offset over all pages) the editor opens at. */
    @JvmField
    var charIndex = 0

    private val position = MutableLiveData<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEditTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = pagesAdapter
        binding.saveButton.setOnClickListener(EditTextClickListener(this, 0))
        binding.cancelButton.setOnClickListener(EditTextClickListener(this, 1))

        listenViewModel.recordList.observe(viewLifecycleOwner, EditTextObserver(this, 0))
        listenViewModel.titleResult.observe(viewLifecycleOwner, EditTextObserver(this, 1))
        listenViewModel.recordTitle.observe(viewLifecycleOwner, EditTextObserver(this, 2))
        position.observe(viewLifecycleOwner, EditTextObserver(this, 3))
        // a saved edit goes back to the caller (Home's result callback) with the record's id and
        // its title (what SavePagesCoroutine reports)
        listenViewModel.titleResult.observe(viewLifecycleOwner) { result ->
            if (result is Resource.Success && result.data != null) {
                val data = Intent().putExtra("record_id", requireArguments().getString(ARG_RECORD_ID))
                    .putExtra("record_title", result.data)
                requireActivity().setResult(Activity.RESULT_OK, data)
                requireActivity().finish()
            }
        }

        val recordId = requireArguments().getString(ARG_RECORD_ID) ?: ""
        listenViewModel.loadRecord(recordId)
        position.value = requireArguments().getInt(ARG_POSITION, 0)
    }

    fun showProgress(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.saveButton.isEnabled = !show
    }

    /** Scrolls to the page that holds charIndex (the pages' texts laid end to end). */
    fun updateHighlight() {
        var offset = 0
        val pages = pagesAdapter.pages
        for ((index, page) in pages.withIndex()) {
            offset += page.parsedText?.length ?: 0
            if (charIndex < offset) {
                binding.recyclerView.scrollToPosition(index)
                return
            }
        }
    }
}

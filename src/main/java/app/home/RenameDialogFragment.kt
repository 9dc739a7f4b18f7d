/*
 * Builds the rename dialog from a view binding inflated in onCreateDialog. When the dialog shows,
 * it fills the text field from RenameViewModel.recordToRename. onCreateDialog must run before
 * onShow because it stores the binding that onShow reads. The Done and Cancel buttons go to
 * RenameDialogClickListener with codes 0 and 1, and the fragment passes itself to that listener.
 */
package app.home

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.belmerix.speechify2.R
import com.belmerix.speechify2.databinding.DialogRenameLibraryItemBinding
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.screens.home.RenameViewModel
import kotlinx.coroutines.launch

/**
 * DialogFragment that creates Dialog to rename a [LibraryItem]
 *
 * Uses [RenameViewModel] activity scoped viewmodel to get
 * the [LibraryItem] to be renamed
 *
 * */
class RenameDialogFragment : DialogFragment(), DialogInterface.OnShowListener {

    /**
     * Because the view model is activity-scoped, the record chosen on the host screen is the same
     * instance read here.
     */
    val renameViewModel by activityViewModels<RenameViewModel>()

    // The listen screen's title follows a rename through RenameViewModel.renamedTitle.

    var binding: DialogRenameLibraryItemBinding? = null

    private val positiveClickListener = DialogInterface.OnClickListener { _, _ ->
        renameViewModel.viewModelScope.launch {
            renameRecord(
                renameViewModel = renameViewModel,
                recordId = checkNotNull(renameViewModel.recordToRename.value?.id),
                newTitle = binding!!.renameEditText.text.toString()
            )
        }
    }

    private val negativeClickListener = DialogInterface.OnClickListener { _, _ -> }

    @Suppress("NAME_SHADOWING")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = activity?.let {
        val builder = AlertDialog.Builder(it, R.style.Theme_Speechify_AlertDialog)
        val binding = DialogRenameLibraryItemBinding.inflate(requireActivity().layoutInflater)
        // The binding is kept in the field so onShow can reach the EditText after the builder
        // returns.
        this.binding = binding
        builder.setView(binding.root)
            .setTitle(R.string.dialog_rename_library_item_title_rename)
            // the two versions of the rename buttons agree on RenameDialogClickListener, which
            // refuses a name of 4 characters or fewer (positiveClickListener stored any name)
            .setPositiveButton(R.string.common_action_done, RenameDialogClickListener(this, 0))
            .setNegativeButton(R.string.common_action_cancel, RenameDialogClickListener(this, 1))

        builder.create().apply {
            // The fragment itself is the show listener, so the text is set only once the dialog's
            // views exist.
            setOnShowListener(this@RenameDialogFragment)
        }
    } ?: throw IllegalStateException("Activity cannot be null")

    /**
     * binding!! relies on onCreateDialog having run; a null record or title passes null to
     * setText, which leaves the field empty rather than failing.
     */
    override fun onShow(di: DialogInterface) {
        val record = renameViewModel.recordToRename.value
        binding!!.renameEditText.setText(record?.title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renameViewModel.recordToRename.observe(this) { record ->
            binding?.renameEditText?.setText(record?.title)
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}

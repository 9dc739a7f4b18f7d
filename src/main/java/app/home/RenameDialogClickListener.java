/*
 * Handles the rename dialog's buttons for a RenameDialogFragment. Action 0 validates the typed
 * name, publishes it as the renamed title and, when a library item is selected, launches
 * renameRecord on the IO context. Any other action clears the text field and dismisses the
 * fragment. Names of four characters or fewer are rejected with a toast, and nothing else changes.
 */
package app.home;

import android.content.DialogInterface;
import android.widget.Toast;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.databinding.DialogRenameLibraryItemBinding;
import com.belmerix.speechify2.models.LibraryItem;
import com.belmerix.speechify2.screens.home.RenameViewModel;

import java.util.Objects;

import app.billing.AppCoroutines;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

public final class RenameDialogClickListener implements DialogInterface.OnClickListener {
    public final RenameDialogFragment fragment;
    /**
     * 0 confirms the rename, and any other value cancels it.
     */
    public final int action;

    public RenameDialogClickListener(RenameDialogFragment renameDialogFragment, int action) {
        this.action = action;
        this.fragment = renameDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                RenameDialogFragment renameDialogFragment = this.fragment;
                Intrinsics.checkNotNullParameter(renameDialogFragment, "this$0");
                DialogRenameLibraryItemBinding binding = renameDialogFragment.getBinding();
                // The binding must exist, so the click has to arrive while the fragment's view is
                // alive.
                Intrinsics.checkNotNull(binding);
                String newName = binding.renameEditText.getText().toString();
                // Length is counted without trimming. For example, "abcd" (4) is rejected, while
                // "abcde" (5) and five spaces both pass.
                if (newName.length() <= 4) {
                    Toast.makeText(renameDialogFragment.requireContext(), renameDialogFragment.getString(R.string.dialog_rename_library_msg_name_is_too_short), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    RenameViewModel renameViewModel = renameDialogFragment.getRenameViewModel();
                    Objects.requireNonNull(renameViewModel);
                    // The shown title is set before the rename is stored, even when no item is
                    // selected (the listen sheet reads it from renamedTitle).
                    renameViewModel.getRenamedTitle().setValue(newName);
                    LibraryItem libraryItem = renameViewModel.getSelectedItem().getValue();
                    // The id is copied into a local, so the coroutine renames the item selected at
                    // click time even if the selection changes before it runs.
                    String itemId = libraryItem == null ? null : libraryItem.getId();
                    if (itemId != null) {
                        // app.home.RenameRecord's renameRecord, launched in the view model's scope
                        BuildersKt.launch(ViewModelKt.getViewModelScope(renameViewModel), AppCoroutines.ioContext(),
                                CoroutineStart.DEFAULT, (scope, continuation) -> RenameRecordKt.renameRecord(renameViewModel, itemId, newName, continuation));
                    }
                    return;
                }
            default:
                RenameDialogFragment renameDialogFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(renameDialogFragment2, "this$0");
                DialogRenameLibraryItemBinding binding2 = renameDialogFragment2.getBinding();
                Intrinsics.checkNotNull(binding2);
                // The field is cleared before dismissing, so the typed text is discarded rather
                // than left in the view.
                binding2.renameEditText.setText("");
                renameDialogFragment2.dismiss();
                return;
        }
    }
}

package app.home;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.models.LibraryItem;
import com.belmerix.speechify2.models.Record;
import com.belmerix.speechify2.screens.home.ListenViewModel;
import com.belmerix.speechify2.screens.home.RenameViewModel;

import java.util.Objects;

import app.billing.AppCoroutines;
import app.util.ViewFinder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Buttons of the rename dialog. Action 0 applies the typed name; any other value discards the
 * input and closes the dialog.
 */
public final class RenameDialogClickListener implements DialogInterface.OnClickListener {
    public final RenameDialogFragment fragment;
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
                int flags = RenameDialogFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(renameDialogFragment, "this$0");
                androidx.appcompat.widget.l_2 binding = renameDialogFragment.binding;
                Intrinsics.checkNotNull(binding);
                String newName = ((EditText) binding.z).getText().toString();
                // Names need at least 5 characters. "abcd" (4) is rejected with a toast, while
                // "abcde" (5) passes. The text is not trimmed, so spaces count toward the length.
                if (newName.length() <= 4) {
                    Toast.makeText(renameDialogFragment.requireContext(), renameDialogFragment.getString(R.string.dialog_rename_library_msg_name_is_too_short), 0).show();
                    return;
                } else {
                    ListenViewModel listenViewModel = (ListenViewModel) renameDialogFragment.listenViewModel.getValue();
                    Objects.requireNonNull(listenViewModel);
                    // The listen screen's title is set before the rename is stored, even when no
                    // item is selected.
                    listenViewModel.title.j(newName);
                    RenameViewModel renameViewModel = renameDialogFragment.getRenameViewModel();
                    Objects.requireNonNull(renameViewModel);
                    LibraryItem libraryItem = (Record) renameViewModel.selectedItem.d();
                    String itemId = libraryItem == null ? null : libraryItem.getId();
                    // With no selected item, or one without an id, nothing is stored and only the
                    // shown title changes.
                    if (itemId != null)
                        kotlinx.coroutines.a_2.f(ViewFinder.viewModelScope(renameViewModel), AppCoroutines.instance.ioContext(), 0, new RenameRecordSuspendLambda(renameViewModel, itemId, newName, null), 2, null);
                    return;
                }
            default:
                RenameDialogFragment renameDialogFragment2 = this.fragment;
                int flags2 = RenameDialogFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(renameDialogFragment2, "this$0");
                androidx.appcompat.widget.l_2 binding2 = renameDialogFragment2.binding;
                Intrinsics.checkNotNull(binding2);
                ((EditText) binding2.z).setText("");
                renameDialogFragment2.i(false, false);
                return;
        }
    }
}

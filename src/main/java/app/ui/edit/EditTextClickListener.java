/*
 * Handles the two buttons of the edit-text screen. Click type 0 saves the edited text together
 * with the adapter's current pages, and any other type cancels the screen. Saving runs as a
 * coroutine in the listen view model's scope, so the listener returns at once.
 */
package app.ui.edit;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import kotlinx.coroutines.CoroutineScope;

import com.belmerix.speechify2.screens.edit.EditTextFragment;
import com.belmerix.speechify2.screens.home.ListenViewModel;

import app.util.ViewFinder;

import app.localdb.ProcessedPage;

import app.home.SavePagesCoroutine;

import app.billing.AppCoroutines;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EditTextClickListener implements View.OnClickListener {

    public final int clickType;
    public final EditTextFragment fragment;

    public EditTextClickListener(EditTextFragment fragment, int clickType) {
        this.clickType = clickType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch(clickType) {
            case 0:
                EditTextFragment fragment = this.fragment;
                int i = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Hides the soft keyboard through the binding's root view before saving.
                ConstraintLayout constraintLayout = (ConstraintLayout) fragment.binding.getRoot();
                Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
                ViewFinder.hideKeyboard(constraintLayout);
                ListenViewModel viewModel = fragment.getListenViewModel();
                String text = String.valueOf(fragment.binding.editText.getText());
                List<ProcessedPage> list = fragment.pagesAdapter.getPages();
                viewModel.getClass();
                Intrinsics.checkNotNullParameter(list, "pages");
                CoroutineScope scope = ViewFinder.getViewModelScope(viewModel);
                AppCoroutines appCoroutines = AppCoroutines.INSTANCE;
                // Launched on the IO context in the view model's scope, so the save keeps running
                // after this click and is cancelled with the view model, not with the fragment.
                EditTextLaunchers.save(scope, AppCoroutines.ioContext(), new SavePagesCoroutine(viewModel, list, text));
                return;
            default:
                Fragment fragment2 = this.fragment;
                int i2 = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // Result code 0 is Activity.RESULT_CANCELED, so the caller sees the edit as
                // abandoned before the activity closes.
                fragment2.requireActivity().setResult(0);
                fragment2.requireActivity().finish();
                return;
        }
    }
}

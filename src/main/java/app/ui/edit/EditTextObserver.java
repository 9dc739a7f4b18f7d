/*
 * Reacts to four live-data streams of the edit-text fragment, chosen by observer type. Type 0
 * loads the page list, 1 tracks save status, 2 sets the editor text, and any other type moves the
 * highlight position. Types 0 and 1 share the fragment's isSaving flag: while a save is running,
 * page updates are ignored and the progress indicator stays visible.
 */
package app.ui.edit;

import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import kotlinx.coroutines.GlobalScope;

import com.belmerix.speechify2.screens.edit.EditTextFragment;
import com.google.android.material.snackbar.Snackbar;

import app.localdb.ProcessedPage;

import app.longtext.EditPagesAdapter;


import app.billing.AppCoroutines;

import app.billing.Resource;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class EditTextObserver implements Observer<Object> {

    public final int observerType;
    public final EditTextFragment fragment;

    public EditTextObserver(EditTextFragment fragment, int observerType) {
        this.observerType = observerType;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        Object match;
        switch(observerType) {
            case 0:
                EditTextFragment fragment = this.fragment;
                Resource resource = (Resource) value;
                int i = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (resource.isSuccess()) {
                    Object data = resource.getData();
                    // Null data or an active save falls through to showing progress, as do loading
                    // and failure results.
                    if (data != null && !fragment.isSaving) {
                        EditPagesAdapter editPagesAdapter = fragment.pagesAdapter;
                        Iterable iterable = (Iterable) data;
                        ArrayList arrayList = new ArrayList();
                        // Keep only pages that have parsed text
                        for (Object page : iterable) {
                            // For example, page A with parsed text and page B with null parsed
                            // text leave only A in the list.
                            if (((ProcessedPage) page).parsedText != null) {
                                match = 1;
                            } else {
                                match = null;
                            }
                            if (match != null) {
                                arrayList.add(page);
                            }
                        }
                        editPagesAdapter.getClass();
                        GlobalScope scope = GlobalScope.INSTANCE;
                        AppCoroutines appCoroutines = AppCoroutines.INSTANCE;
                        // The adapter update is launched on the main context in the global scope,
                        // so it is not cancelled with the fragment. Progress is hidden and the
                        // highlight redrawn right after the launch, without waiting for it.
                        EditTextLaunchers.setPages(scope, AppCoroutines.INSTANCE.mainContext(), editPagesAdapter, arrayList);
                        fragment.showProgress(false);
                        fragment.updateHighlight();
                        return;
                    }
                }
                fragment.showProgress(true);
                return;
            case 1:
                EditTextFragment fragment2 = this.fragment;
                Resource resource2 = (Resource) value;
                int i2 = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // Loading marks the save as running, which also blocks page updates in type 0.
                if (resource2.isLoading()) {
                    fragment2.isSaving = true;
                    fragment2.showProgress(true);
                    return;
                } else if (resource2.isFailure()) {
                    fragment2.isSaving = false;
                    fragment2.showProgress(false);
                    String str = resource2.getError();
                    // A failure with no message only hides progress; otherwise the message is
                    // shown in a snackbar on the root view.
                    if (str != null) {
                        ConstraintLayout constraintLayout = (ConstraintLayout) fragment2.binding.getRoot();
                        Snackbar.make(constraintLayout, str, 0).show();
                        return;
                    }
                    return;
                } else if (resource2.isSuccess()) {
                    // Success clears the flag but leaves the progress indicator as it was; a later
                    // page update from type 0 hides it.
                    fragment2.isSaving = false;
                    return;
                } else {
                    return;
                }
            case 2:
                EditTextFragment fragment3 = this.fragment;
                String text = (String) value;
                int i3 = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                fragment3.binding.editText.setText(text);
                return;
            default:
                EditTextFragment fragment4 = this.fragment;
                Integer num = (Integer) value;
                int i4 = EditTextFragment.REQUEST_CODE;
                Intrinsics.checkNotNullParameter(fragment4, "this$0");
                Log.d("EditTextFragment", "Observed char index " + num);
                // A null index fails here, before it is stored.
                Intrinsics.checkNotNullExpressionValue(num, "charIndex");
                fragment4.charIndex = num.intValue();
                fragment4.updateHighlight();
                return;
        }
    }
}

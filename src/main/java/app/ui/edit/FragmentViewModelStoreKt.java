/*
 * Returns the host activity's view-model store, so view models created from it are shared with the
 * activity; expression labels a null failure.
 */
package app.ui.edit;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentViewModelStoreKt {
  public static ViewModelStore getActivityViewModelStore(Fragment receiver$0, String expression) {
        ViewModelStore viewModelStore = receiver$0.requireActivity().getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(viewModelStore, expression);
        return viewModelStore;
    }
}

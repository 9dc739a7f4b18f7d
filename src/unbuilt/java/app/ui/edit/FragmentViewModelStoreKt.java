package app.ui.edit;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import y.l_2;

public final class FragmentViewModelStoreKt {
  /**
   * Returns the host activity's store, so view models are shared with the activity;
   * requireActivity throws when the fragment is not attached.
   */
  public static ViewModelStore getActivityViewModelStore(Fragment receiver$0, String expression) {
        ViewModelStore viewModelStore = receiver$0.requireActivity().getViewModelStore();
        l_2.m(viewModelStore, expression);
        return viewModelStore;
    }
}

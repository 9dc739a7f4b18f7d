package app.ui.edit;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import y.l_2;

public final class FragmentFactoryKt {
  /**
   * Uses the activity's factory to match the activity store; it throws the same way when the
   * fragment is not attached.
   */
  public static ViewModelProvider.Factory getActivityViewModelFactory(Fragment receiver$0, String expression) {
        ViewModelProvider.Factory defaultViewModelProviderFactory = receiver$0.requireActivity().getDefaultViewModelProviderFactory();
        l_2.m(defaultViewModelProviderFactory, expression);
        return defaultViewModelProviderFactory;
    }
}

/*
 * Returns the host activity's default view-model factory for a fragment. It fails through
 * requireActivity when the fragment is not attached and names the given expression if the factory
 * is null.
 */
package app.ui.edit;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentFactoryKt {
  public static ViewModelProvider.Factory getActivityViewModelFactory(Fragment receiver$0, String expression) {
        ViewModelProvider.Factory defaultViewModelProviderFactory = receiver$0.requireActivity().getDefaultViewModelProviderFactory();
        Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, expression);
        return defaultViewModelProviderFactory;
    }
}

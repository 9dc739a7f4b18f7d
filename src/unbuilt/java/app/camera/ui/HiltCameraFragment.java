package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.belmerix.speechify2.screens.scan.camera.CameraFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import pd.n_2;

import rj.b_2;

/**
 * Supplies the dependency-injection context and injection for CameraFragment. The cast in inject()
 * means only CameraFragment may extend it.
 */
public abstract class HiltCameraFragment extends Fragment implements b_2 {
  public ContextWrapper componentContext;
  public volatile dagger.hilt.android.internal.managers.f_2 componentManager;
  public final Object componentManagerLock = new Object();
  public boolean injected;

  public HiltCameraFragment() {
    injected = false;
  }

  public HiltCameraFragment(int layoutId) {
    super(layoutId);
    injected = false;
  }

  @Override
  public final Object e() {
    // Double-checked locking: the volatile field lets later calls skip the lock once the manager
    // exists.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new dagger.hilt.android.internal.managers.f_2(this);
        }
      }
    }
    return componentManager.e();
  }

  @Override
  public Context getContext() {
    // Before attach this returns null, just as a plain fragment does, instead of wrapping a null
    // context.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }

  @Override public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return pj.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  public final void ensureContextWrapper() {
    if (componentContext == null) {
      Context superContext = super.getContext();
      componentContext = new ViewComponentManager.FragmentContextWrapper(superContext, this);
    }
  }

  /**
   * The flag makes injection happen once, even though both onAttach overloads call this.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((CameraFragmentInjector) e()).injectFragment(((CameraFragment) this));
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @Override public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get a context that can reach the fragment's injection component.
    return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(inflater, this));
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A fragment that is reattached to a different activity fails here rather than keeping a
    // wrapper bound to the old one.
    n_2.d(wrapper == null || dagger.hilt.android.internal.managers.f_2.b(wrapper) == activity,
        "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }
}

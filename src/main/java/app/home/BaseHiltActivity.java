/*
 * Base activity that gives its subclasses a Hilt activity component and injects them once. The
 * constructor registers a HomeActivityInjectListener, which injects when the context becomes
 * available and uses the shared injected flag so it runs only once. generatedComponent builds the
 * ActivityComponentManager lazily under componentLock, and ViewModels come from Hilt's activity
 * factory wrapped around the default factory.
 */
package app.home;

import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class BaseHiltActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {

  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public BaseHiltActivity() {
    addOnContextAvailableListener(new HomeActivityInjectListener(this));
  }

  @Override
  public final Object generatedComponent() {
    // Creates the component manager once, on first use.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
}

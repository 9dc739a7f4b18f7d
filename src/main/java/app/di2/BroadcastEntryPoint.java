/*
 * Puts Hilt's view-model factories entry point and the generated-component marker on one abstract
 * type.
 */
package app.di2;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class BroadcastEntryPoint
        implements HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}

package app.di2;

import components.ComponentMarker;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import scopes.RetainedComponent;

/**
 * Activity-retained entry point. It lets the Hilt managers build activity components and reach the
 * retained lifecycle.
 */
public abstract class ActivityEntryPoint implements RetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, ComponentMarker {
}

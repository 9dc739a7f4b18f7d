/*
 * Gathers into one abstract type the Hilt interfaces of the activity-retained component: the
 * component itself, the entry point for building activity components, the retained-lifecycle entry
 * point and the generated-component marker.
 */
package app.di2;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

import dagger.hilt.android.components.ActivityRetainedComponent;

public abstract class ActivityEntryPoint implements ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}

/*
 * Collects into one abstract type the injector and callback interfaces for the app's activities,
 * from the auth, home, onboarding, profile, scan, splash, edit-text and web-bridge packages.
 * Alongside them sit the entry points for the activity view-model factory and for building
 * fragment components, plus the component marker.
 */
package app.di2;

import app.auth.ui.AuthActivityCallback;
import app.auth.ui.AuthInjector;
import app.home.HomeActivityListener;
import app.profile.ProfileInjector;
import app.scan.ScanInjector;
import app.splash.SplashReadyCallback;
import app.ui.edit.EditTextActivityInjector;
import app.webbridge.WebBridgeInjector;
import onboarding.OnboardingActivityComponent;
import zenvezo.bridge.ZenvezoCallback;

import components.ComponentMarker;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import viewmodels.FactoryProviders;

public abstract class AppEntryPoint implements AuthActivityCallback, AuthInjector,
    EditTextActivityInjector, HomeActivityListener, OnboardingActivityComponent,
    ProfileInjector, ScanInjector, SplashReadyCallback, WebBridgeInjector, ZenvezoCallback,
    FactoryProviders.ActivityFactoryEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint, ComponentMarker {
}

/*
 * Collects into one abstract type the injector and callback interfaces for the app's fragments,
 * together with the fragment view-model factory entry point and the component marker.
 * CropFragmentBase casts its generated component to CropFragmentInjector, one of these interfaces,
 * so the component it receives must implement it for injection to succeed.
 */
package app.di2;

import app.camera.ui.CameraFragmentInjector;
import app.editpages.EditPagesFragmentInjector;
import app.home.FontFragmentListener;
import app.home.FontSelectionListener;
import app.home.ListenBottomSheetInjector;
import app.home.SearchFieldCallback;
import app.home.SourcePickerListener;
import app.home.ThemeFragmentListener;
import app.listeners.CropFragmentInjector;
import app.ui.edit.EditTextFragmentInjector;
import app.upsell.UpsellCallback;
import onboarding.FirstNameEntryComponent;
import onboarding.FragmentComponent;
import onboarding.OnboardingStepInjector;
import onboarding.ReadingGoalsFragmentInjector;
import onboarding.ReadingPreferenceInjector;
import onboarding.WelcomeComponent;
import onboarding.WelcomeInjector;

import components.ComponentMarker;

import viewmodels.FactoryProviders;

/**
 * The interfaces cover the text editor, the font and theme pickers, the listen bottom sheet,
 * search, the source picker, onboarding steps, upsell, camera, crop and edit-pages fragments.
 */
public abstract class ComponentEntryPoint
        implements EditTextFragmentInjector, FontFragmentListener, ThemeFragmentListener,
                ListenBottomSheetInjector, FontSelectionListener, SourcePickerListener,
                SearchFieldCallback, FragmentComponent, FirstNameEntryComponent,
                WelcomeComponent, ReadingGoalsFragmentInjector, ReadingPreferenceInjector,
                WelcomeInjector, OnboardingStepInjector, UpsellCallback, CameraFragmentInjector,
                CropFragmentInjector, EditPagesFragmentInjector,
                FactoryProviders.FragmentFactoryEntryPoint, ComponentMarker {}

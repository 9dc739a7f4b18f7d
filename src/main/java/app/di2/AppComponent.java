package app.di2;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import android.speech.tts.TextToSpeech;

import app.settings.SettingsKeys;
import app.speech.SpeechPlayer;
import app.speech.TtsInitListener;
import app.splash.SplashReadyCallback;
import app.storage.SettingsStore;

import com.appsflyer.AppsFlyerLib;
import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment;
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity;
import com.belmerix.speechify2.screens.onboarding.OnboardingPreferences;
import com.belmerix.speechify2.screens.onboarding.ReadingGoalsFragment;
import com.belmerix.speechify2.screens.onboarding.ReadingPreferenceFragment;
import com.belmerix.speechify2.screens.onboarding.WelcomeFragment;
import com.belmerix.speechify2.screens.onboarding.WhatDoYouReadForFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import androidx.fragment.app.FragmentActivity;
import androidx.savedstate.SavedStateRegistryOwner;

import onboarding.FeedbackDialogFragment;
import onboarding.FirstNameEntryComponent;
import onboarding.FragmentComponent;
import onboarding.OnboardingActivityComponent;
import onboarding.OnboardingViewModelFactory;
import onboarding.ReadingGoalsFragmentInjector;
import onboarding.ReadingPreferenceInjector;
import onboarding.WelcomeInjector;
import onboarding.WhatDoYouReadForInjector;

import playback.SpeechifyPlayer;

import app.auth.AuthRepository;
import app.auth.ui.AuthActivityCallback;
import app.auth.ui.AuthInjector;
import app.storage.ResourceStrings;
import app.billing.UiMessenger;
import app.home.HomeActivityListener;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.belmerix.speechify2.localDatabase.LocalDatabase;
import com.belmerix.speechify2.screens.home.HomeActivity;

import media.MediaSessionConnection;

import com.belmerix.speechify2.MainApplication;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;
import com.belmerix.speechify2.screens.splash.SplashScreenActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * The app's injection component, written by hand in place of the one Hilt's code generation would
 * make. One instance per application (HiltApplicationBase's ComponentSupplier returns it) serves as
 * the application, retained, activity, fragment and service component alike: its builders return
 * itself, and it implements every injector and entry-point interface the Hilt_* bases and
 * hilt-android's runtime managers cast to. It creates the app's singletons lazily.
 */
public final class AppComponent extends AppInjectorBase
        implements ActivityComponentManager.ActivityComponentBuilderEntryPoint,
                HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
                FragmentComponentManager.FragmentComponentBuilderEntryPoint,
                DefaultViewModelFactories.ActivityEntryPoint,
                DefaultViewModelFactories.FragmentEntryPoint,
                ActivityRetainedComponent, ActivityComponent,
                dagger.hilt.android.components.FragmentComponent, ServiceComponent,
                ActivityRetainedComponentBuilder, ActivityComponentBuilder, FragmentComponentBuilder,
                ServiceComponentBuilder,
                SplashReadyCallback,
                AuthActivityCallback, AuthInjector, OnboardingActivityComponent, WelcomeInjector,
                WhatDoYouReadForInjector, ReadingGoalsFragmentInjector, ReadingPreferenceInjector,
                FirstNameEntryComponent, FragmentComponent, onboarding.ListeningExperienceInjector,
                app.camera.ui.CameraFragmentInjector,
                app.listeners.CropFragmentInjector,
                HomeActivityListener,
                app.home.FontSelectionListener,
                app.home.ThemeFragmentListener, app.home.FontFragmentListener,
                app.ui.edit.EditTextActivityInjector, app.ui.edit.EditTextFragmentInjector,
                app.home.SearchFieldCallback,
                app.upsell.UpsellCallback, app.home.SourcePickerListener,
                app.home.ListenBottomSheetInjector {

    /** The worker factories read the singletons through this, as from a generated component. */
    public final AppComponent self = this;

    public final Application application;

    /** The "Settings" preferences that SettingsStore wraps (onboarding state, voice, speed). */
    public final Provider<SharedPreferences> settingsPreferences;
    public final Provider<FirebaseAuth> firebaseAuth;
    /** SettingsStore: the worker factories hand it to the workers as their preferences. */
    public final Provider<SettingsStore> preferences;
    public final Provider<FirebaseRemoteConfig> remoteConfig;
    public final Provider<FirebaseCrashlytics> crashlytics;
    public final Provider<AppsFlyerLib> appsFlyer;
    public final Provider<SpeechifyPlayer> speechifyPlayer;
    public final Provider<SpeechPlayer> speechPlayer;
    public final Provider<OnboardingPreferences> onboardingPreferences;
    public final Provider<TtsInitListener> ttsInitListener;
    public final Provider<TextToSpeech> textToSpeech;

    private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();

    /** Sign-in, sign-up, account merge and password reset (the account screens' repository). */
    public final Provider<AuthRepository> authRepository = singleton(() ->
        new AuthRepository(new ResourceStrings(self.application)));

    /** The Room database (pending imports, pages, audio cache, drip events). */
    public final Provider<LocalDatabase> localDatabase = singleton(() ->
        androidx.room.Room.databaseBuilder(self.application, LocalDatabase.class, LocalDatabase.NAME)
            .fallbackToDestructiveMigration(true)
            .build());

    /** WorkManager, initialised here when no provider did it (Robolectric runs none). */
    public final Provider<WorkManager> workManager = singleton(() -> {
        try {
            return WorkManager.getInstance(self.application);
        } catch (IllegalStateException notInitialised) {
            WorkManager.initialize(self.application, new Configuration.Builder().build());
            return WorkManager.getInstance(self.application);
        }
    });

    /** Messages for the screen's snackbars from background work. */
    public final Provider<UiMessenger> uiMessenger = singleton(UiMessenger::new);

    /** ProcessPageWorkerFactory's name for the UiMessenger singleton. */
    public final Provider<UiMessenger> audioHelper = uiMessenger;

    /** The library: records in Firestore and Storage, pages and pending imports in Room (the import and reminder workers' too). */
    public final Provider<app.auth.LibraryRepository> repository = singleton(() -> {
        // the component's own database (one per application, as Home reads it)
        LocalDatabase db = self.localDatabase.get();
        return new app.auth.LibraryRepository(
            com.google.firebase.firestore.FirebaseFirestore.getInstance(),
            com.google.firebase.storage.FirebaseStorage.getInstance(),
            self.firebaseAuth.get(), new app.scanner.PageDetector(),
            db.getProcessedPageDao(), db.getPendingRecordItemsDao(), db.getPendingRecordImageDao(),
            db.getPendingRecordFileDao(), db.getPendingRecordTextDao(), db.getPendingRecordZenveZoDao(),
            com.google.firebase.functions.FirebaseFunctions.getInstance(), db.getPendingRecordImageDao(),
            self.uiMessenger.get());
    });

    /** The app's connection to the player service's media session (connects on first use by PlayerViewModel). */
    public final Provider<MediaSessionConnection> mediaSessionConnection = singleton(() ->
        new MediaSessionConnection(self.application, new android.content.ComponentName(self.application, "com.belmerix.speechify2.notifications.PlayerService")));

    // ---- background work: what the di2 worker factories read through self ----

    // repository: the library provider above (also the listen reminder's)

    /** The drip-event queue in Room, which DripLogWorker uploads. */
    public final Provider<app.localdb.DripEventDao> readingDao = singleton(() ->
        self.localDatabase.get().getDripEventDao());

    /** Drip events (app.analytics.DripManager), stored in readingDao's table. */
    public final Provider<app.analytics.DripManager> speechifyManager = singleton(() ->
        new app.analytics.DripManager(self.readingDao.get(), self.preferences.get(), self.authRepository.get()));

    public AppComponent(Application application) {
        this.application = application;
        this.settingsPreferences = singleton(() ->
            application.getSharedPreferences("Settings", Context.MODE_PRIVATE));
        this.firebaseAuth = FirebaseAuth::getInstance;
        this.preferences = singleton(() -> new SettingsStore(application, new SettingsKeys()));
        this.remoteConfig = FirebaseRemoteConfig::getInstance;
        this.crashlytics = FirebaseCrashlytics::getInstance;
        this.appsFlyer = AppsFlyerLib::getInstance;
        this.speechifyPlayer = singleton(() -> new SpeechifyPlayer(application));
        this.speechPlayer = singleton(() ->
            new SpeechPlayer(crashlytics.get(), speechifyPlayer.get(), preferences.get().getSelectedSpeed()));
        this.onboardingPreferences = singleton(() -> new OnboardingPreferences(application));
        this.ttsInitListener = singleton(TtsInitListener::new);
        this.textToSpeech = singleton(() -> new TextToSpeech(application, ttsInitListener.get()));
    }

    /** A provider that creates its value once, on first use. */
    static <T> Provider<T> singleton(Provider<T> factory) {
        return new Provider<T>() {
            private volatile T value;

            @Override
            public T get() {
                if (value == null) {
                    synchronized (this) {
                        if (value == null) {
                            value = factory.get();
                        }
                    }
                }
                return value;
            }
        };
    }

    // ---- injectors ----

    @Override
    public void inject(MainApplication application) {
        // MainApplication has no injected fields
    }

    @Override
    public void proceed(SplashScreenActivity activity) {
        // the splash takes its view model from its own factory
    }

    @Override
    public void configure(AuthActivity activity) {
        // AuthActivity takes its view models from AuthBaseActivity's factory
    }

    @Override
    public void onHomeActivity(HomeActivity homeActivity) {
        // HomeActivity takes its view models from its own factories and the singletons above
    }

    @Override
    public void injectForgotPasswordActivity(ForgotPasswordActivity activity) {
        // ForgotPasswordActivity takes its view model from ForgotPasswordBaseActivity's factory
    }

    /** The onboarding view models' factory, for the activity that owns them. */
    public OnboardingViewModelFactory onboardingViewModelFactory(FragmentActivity owner) {
        return new OnboardingViewModelFactory(owner, null, application, remoteConfig.get(),
            preferences.get(), appsFlyer.get(), speechPlayer.get(), onboardingPreferences.get(),
            textToSpeech.get(), ttsInitListener.get());
    }

    @Override
    public void inject(OnboardingActivity activity) {
        activity.preferences = preferences.get();
        activity.factory = onboardingViewModelFactory(activity);
    }

    @Override
    public void inject(WelcomeFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
        fragment.firebaseCrashlytics = crashlytics.get();
    }

    @Override
    public void injectWhatDoYouReadForFragment(WhatDoYouReadForFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
        fragment.firebaseRemoteConfig = remoteConfig.get();
    }

    @Override
    public void injectReadingGoalsFragment(ReadingGoalsFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
    }

    @Override
    public void inject(ReadingPreferenceFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
        fragment.firebaseRemoteConfig = remoteConfig.get();
    }

    @Override
    public void inject(FirstNameEntryFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
    }

    @Override
    public void inject(com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
        fragment.preferences = preferences.get();
        fragment.speechSettings = new ResourceStrings(application);
        fragment.onboardingPreferences = onboardingPreferences.get();
    }

    @Override
    public void inject(FeedbackDialogFragment fragment) {
        fragment.factory = onboardingViewModelFactory(fragment.requireActivity());
    }

    // ---- component builders: every scope is this one component ----

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return this;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return this;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return this;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        return this;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return this;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        return this;
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return this;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
        return this;
    }

    @Override
    public AppComponent build() {
        return this;
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return retainedLifecycle;
    }

    /**
     * Hilt's view model factory with no @HiltViewModel classes: every view model goes to the
     * delegate factory the activity or fragment passes. Its constructor is package-private in
     * hilt-android, so it is reached by reflection.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        try {
            Constructor<DefaultViewModelFactories.InternalFactoryFactory> ctor =
                DefaultViewModelFactories.InternalFactoryFactory.class.getDeclaredConstructor(
                    Map.class, ViewModelComponentBuilder.class);
            ctor.setAccessible(true);
            return ctor.newInstance(Collections.<Class<?>, Boolean>emptyMap(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- scan flow ----

    @Override
    public void injectFragment(com.belmerix.speechify2.screens.scan.camera.CameraFragment fragment) {
        // CameraFragment takes its view models from the default factories; nothing is injected
    }

    @Override
    public void inject(com.belmerix.speechify2.screens.scan.crop.CropFragment fragment) {
        // CropFragment takes its view models from the default factories; nothing is injected
    }

    // ---- subscriptions ----

    /** Play Billing (the served 4.0.0 client; under Robolectric it never connects, so nothing is sold). */
    public final Provider<app.billing.BillingManager> billingManager = singleton(() ->
        new app.billing.BillingManager(self.application, self.appsFlyer.get(),
            new ResourceStrings(self.application), self.remoteConfig.get(), self.speechifyManager.get(),
            self.preferences.get()));

    /** The user's subscription in the Realtime Database and words-left metering. */
    public final Provider<app.auth.SubscriptionRepository> subscriptionRepository = singleton(() -> {
        app.auth.SubscriptionRepository repository = new app.auth.SubscriptionRepository(
            new ResourceStrings(self.application), self.speechifyManager.get(), self.preferences.get());
        // the words listened, counted in the settings until syncWordsLeft takes them from wordsLeft
        repository.setListener(new app.storage.WordUsageStore(self.preferences.get().getPreferences()));
        return repository;
    });

    // ---- in-app update ----

    /** Play's in-app update, one for Home and its view model (tests replace it with play-core's FakeAppUpdateManager). */
    public Provider<com.google.android.play.core.appupdate.AppUpdateManager> appUpdateManager = singleton(() ->
        com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(self.application));

    /** The factory the upsell sheets' activityViewModels name for SubscriptionViewModel. */
    public androidx.lifecycle.ViewModelProvider.Factory subscriptionViewModelFactory() {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
                return (T) new com.belmerix.speechify2.screens.payments.SubscriptionViewModel(
                    self.application, self.subscriptionRepository.get(), self.billingManager.get(),
                    self.speechifyManager.get(), new ResourceStrings(self.application), self.remoteConfig.get());
            }
        };
    }

    // ---- listening ----

    /** The reading theme, font size and font (the appearance dialog sets them, the listen sheet shows them). */
    public final Provider<app.billing.ReaderSettings> readerSettings = singleton(() ->
        new app.billing.ReaderSettings(self.application, self.preferences.get()));

    /** The player's buffer messages (a failed audio fetch reaches the listen sheet through it). */
    public final Provider<app.billing.BufferStateHolder> bufferStateHolder = singleton(app.billing.BufferStateHolder::new);

    /** The factory the listen sheet and the editor name for ListenViewModel. */
    public androidx.lifecycle.ViewModelProvider.Factory listenViewModelFactory() {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
                return (T) new com.belmerix.speechify2.screens.home.ListenViewModel(
                    self.application, self.repository.get(), self.workManager.get(),
                    new ResourceStrings(self.application), new app.billing.NetworkMonitor(self.application),
                    self.preferences.get(), self.bufferStateHolder.get(), self.readerSettings.get());
            }
        };
    }

    /** The factory for PlayerViewModel (Home's and the listen sheet's activityViewModels). */
    public androidx.lifecycle.ViewModelProvider.Factory playerViewModelFactory() {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
                return (T) new com.belmerix.speechify2.player.PlayerViewModel(
                    self.application, self.mediaSessionConnection.get(), self.subscriptionRepository.get());
            }
        };
    }

    @Override
    public void inject(com.belmerix.speechify2.screens.edit.EditTextActivity activity) {
        // the editor takes its view model from listenViewModelFactory
    }

    @Override
    public void injectFragment(com.belmerix.speechify2.screens.edit.EditTextFragment fragment) {
        // the editor takes its view model from listenViewModelFactory
    }

    @Override
    public void injectListenBottomSheet(com.belmerix.speechify2.screens.home.ListenBottomSheet sheet) {
        // the listen sheet takes its view models from listenViewModelFactory and playerViewModelFactory
    }

    @Override
    public void bindSearchField(app.home.VoiceSettingsBottomSheet sheet) {
        // the voice picker takes SharedViewModel from the default factory
    }

    @Override
    public void onThemeFragment(app.home.AppearanceFragment fragment) {
        // the appearance pages take their view model from the default factory
    }

    @Override
    public void onFontFragment(app.home.AppearanceFontFragment fragment) {
        // the appearance pages take their view model from the default factory
    }

    /** The speed picker's crash reporter. */
    @Override
    public void onSpeedSettingsDialog(app.home.SpeedSettingsDialog dialog) {
        dialog.firebaseCrashlytics = crashlytics.get();
    }

    /** The trial upsell sheet's remote config (celebrity video, product choice). */
    @Override
    public void onTrialUpsellSelected(app.upsell.UpsellBottomSheetFragment fragment) {
        fragment.firebaseRemoteConfig = remoteConfig.get();
    }

    // ---- the trial first-action sheet ----

    /** The sheet's settings (the user's name for its greeting). */
    @Override
    public void onTrialFirstActionFragment(app.home.TrialFirstActionFragment fragment) {
        fragment.speechifyPreferences = preferences.get();
    }

    /**
     * Home's default view model factory: the trial first-action sheet's view model (the speech
     * player, device TTS and its init state; the TTS server at the tts_server_url setting), every
     * other class from [fallback].
     */
    public androidx.lifecycle.ViewModelProvider.Factory trialFirstActionViewModelFactory(
            androidx.lifecycle.ViewModelProvider.Factory fallback) {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(
                    Class<T> modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
                if (modelClass != com.belmerix.speechify2.screens.home.TrialFirstActionViewModel.class) {
                    return fallback.create(modelClass, extras);
                }
                com.belmerix.speechify2.screens.home.TrialFirstActionViewModel model =
                    new com.belmerix.speechify2.screens.home.TrialFirstActionViewModel(
                        self.speechPlayer.get(), self.textToSpeech.get(), self.ttsInitListener.get());
                model.setServerUrl(self.application.getString(com.belmerix.speechify2.R.string.tts_server_url));
                return (T) model;
            }
        };
    }
}

package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.CompleteOnboardingReminderWorker;

import workerfactory.AssistedWorkerFactory;

/**
 * Worker factory that supplies CompleteOnboardingReminderWorker with preferences from the
 * application component.
 */
public class CompleteOnboardingReminderWorkerFactory implements AssistedWorkerFactory {
  public final AppComponent component;

  public CompleteOnboardingReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public ListenableWorker createWorker(final Context context,
                                       final WorkerParameters params) {
    // Preferences are read from the component on every createWorker call, not when the factory is
    // built.
    return new CompleteOnboardingReminderWorker(
      context,
      params,
      component.self.preferences.get()
    );
  }
}

/*
 * Assisted factory through which Hilt's WorkManager integration builds
 * CompleteOnboardingReminderWorker, joining the context and parameters from WorkManager with a
 * dependency taken from the application component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.CompleteOnboardingReminderWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class CompleteOnboardingReminderWorkerFactory implements WorkerAssistedFactory<CompleteOnboardingReminderWorker> {
  public final AppComponent component;

  public CompleteOnboardingReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public CompleteOnboardingReminderWorker create(final Context context,
                                       final WorkerParameters params) {
    // Preferences are fetched from the component's provider inside create, at the moment
    // WorkManager asks for a worker, and passed third, after the context and the parameters.
    return new CompleteOnboardingReminderWorker(
      context,
      params,
      component.self.preferences.get()
    );
  }
}

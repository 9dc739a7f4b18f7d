/*
 * Assisted factory that Hilt's WorkManager integration uses to build DiscountOfferReminderWorker
 * from the runtime context and parameters plus three dependencies held by the application
 * component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.DiscountOfferReminderWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class DiscountOfferReminderWorkerFactory implements WorkerAssistedFactory<DiscountOfferReminderWorker> {
  public final AppComponent component;

  public DiscountOfferReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public DiscountOfferReminderWorker create(final Context context,
                                       final WorkerParameters params) {
    // Arguments follow the worker constructor's order: context, parameters, then preferences, the
    // Firebase auth instance and the manager, each fetched from its provider when create runs.
    return new DiscountOfferReminderWorker(
      context,
      params,
      component.self.preferences.get(),
      component.self.firebaseAuth.get(),
      component.self.speechifyManager.get()
    );
  }
}

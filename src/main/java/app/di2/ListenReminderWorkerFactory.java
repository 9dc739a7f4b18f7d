/*
 * Assisted factory through which Hilt's WorkManager integration builds ListenReminderWorker,
 * adding the repository and the Firebase auth instance from the application component to the
 * runtime context and parameters.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.ListenReminderWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class ListenReminderWorkerFactory implements WorkerAssistedFactory<ListenReminderWorker> {
  public final AppComponent component;

  public ListenReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public ListenReminderWorker create(final Context context,
                                       final WorkerParameters params) {
    // Order matters here: context, parameters, repository, then auth, matching the worker
    // constructor; both providers are read when create runs.
    return new ListenReminderWorker(
      context,
      params,
      component.self.repository.get(),
      component.self.firebaseAuth.get()
    );
  }
}

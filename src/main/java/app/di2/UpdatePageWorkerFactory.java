/*
 * Assisted factory that Hilt's WorkManager integration uses to build UpdatePageWorker from the
 * runtime context and parameters plus the repository from the application component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.UpdatePageWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class UpdatePageWorkerFactory implements WorkerAssistedFactory<UpdatePageWorker> {
  public final AppComponent component;

  public UpdatePageWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public UpdatePageWorker create(final Context context,
                                       final WorkerParameters params) {
    // The repository provider is read inside create, so the dependency is resolved when
    // WorkManager asks for this worker.
    return new UpdatePageWorker(
      context,
      params,
      component.self.repository.get()
    );
  }
}

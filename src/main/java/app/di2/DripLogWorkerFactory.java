/*
 * Assisted factory that builds DripLogWorker for Hilt's WorkManager integration, combining the
 * runtime context and parameters with the reading DAO from the application component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.DripLogWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class DripLogWorkerFactory implements WorkerAssistedFactory<DripLogWorker> {
  public final AppComponent component;

  public DripLogWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public DripLogWorker create(final Context context,
                                       final WorkerParameters params) {
    // The DAO provider is asked inside create, so each worker built here receives the DAO at
    // construction time.
    return new DripLogWorker(
      context,
      params,
      component.self.readingDao.get()
    );
  }
}

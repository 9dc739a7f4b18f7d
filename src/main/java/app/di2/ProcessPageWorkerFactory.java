/*
 * Assisted factory that builds ProcessPageWorker for Hilt's WorkManager integration, pairing the
 * runtime context and parameters with the repository and the audio helper from the application
 * component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.ProcessPageWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class ProcessPageWorkerFactory implements WorkerAssistedFactory<ProcessPageWorker> {
  public final AppComponent component;

  public ProcessPageWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public ProcessPageWorker create(final Context context,
                                 final WorkerParameters params) {
    // Repository comes before the audio helper, as the worker constructor expects; both are taken
    // from their providers at creation time.
    return new ProcessPageWorker(
      context,
      params,
      component.self.repository.get(),
      component.self.audioHelper.get()
    );
  }
}

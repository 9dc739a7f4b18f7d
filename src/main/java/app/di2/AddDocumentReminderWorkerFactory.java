/*
 * Assisted factory that lets Hilt's WorkManager integration build AddDocumentReminderWorker;
 * unlike the sibling factories it passes nothing from the application component.
 */
package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.AddDocumentReminderWorker;

import androidx.hilt.work.WorkerAssistedFactory;

public class AddDocumentReminderWorkerFactory implements WorkerAssistedFactory<AddDocumentReminderWorker> {
  public final AppComponent component;

  public AddDocumentReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public AddDocumentReminderWorker create(final Context context,
                                       final WorkerParameters params) {
    // The worker gets only what WorkManager supplies for this run: the context and the work
    // parameters.
    return new AddDocumentReminderWorker(
      context,
      params
    );
  }
}

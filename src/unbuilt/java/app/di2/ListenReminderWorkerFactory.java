package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.ListenReminderWorker;

import workerfactory.AssistedWorkerFactory;

/**
 * Worker factory that gives ListenReminderWorker the repository and Firebase auth.
 */
public class ListenReminderWorkerFactory implements AssistedWorkerFactory {
  public final AppComponent component;

  public ListenReminderWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public ListenableWorker createWorker(final Context context,
                                       final WorkerParameters params) {
    // The repository and auth are read from the component on each createWorker call.
    return new ListenReminderWorker(
      context,
      params,
      component.self.repository.get(),
      component.self.firebaseAuth.get()
    );
  }
}

package app.di2;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belmerix.speechify2.workers.UpdatePageWorker;

import workerfactory.AssistedWorkerFactory;

/**
 * Worker factory that gives UpdatePageWorker the repository from the application component.
 */
public class UpdatePageWorkerFactory implements AssistedWorkerFactory {
  public final AppComponent component;

  public UpdatePageWorkerFactory(final AppComponent component) {
    this.component = component;
  }

  @Override
  public ListenableWorker createWorker(final Context context,
                                       final WorkerParameters params) {
    // The repository is read from the component each time a worker is created.
    return new UpdatePageWorker(
      context,
      params,
      component.self.repository.get()
    );
  }
}

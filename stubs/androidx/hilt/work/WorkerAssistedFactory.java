// Stand-in for androidx.hilt.work.WorkerAssistedFactory (androidx.hilt:hilt-work, not on this
// build's class path): the interface the app's worker factories implement. The app's WorkManager
// configuration (MainApplication) looks a factory up by worker class name and calls create.
package androidx.hilt.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public interface WorkerAssistedFactory<T extends ListenableWorker> {
    T create(Context appContext, WorkerParameters workerParams);
}

/*
 * Base for controllers that map one device condition onto the work needing it.
 * replaceTrackedWorkIds picks matching WorkSpec ids via hasConstraint and registers with or
 * unregisters from the tracker; onConstraintChanged caches each new state and calls
 * updateListener. updateListener reports every matched id as unmet when isConstrained holds or no
 * state has arrived, and otherwise reports the ids whose constraints are all met.
 */
package app.constraints;

import java.util.ArrayList;
import java.util.List;

import future.bridge.Logger;

import app.workconstraints.ConstraintListener;
import app.workconstraints.WorkConstraintsCallback;
import app.workconstraints.WorkConstraintsTracker;

import app.trackers.ConstraintTracker;

import app.model.WorkSpec;

public abstract class ConstraintController<T> implements ConstraintListener<T> {
    /**
     * Must be a WorkConstraintsTracker or null: updateListener casts it, and null suppresses all
     * reports.
     */
    public ConstraintsChangedListener listener;
    /**
     * Last state received; stays null until the first onConstraintChanged, and null counts as
     * constrained.
     */
    public T value;

    public final List<String> matchingWorkIds = new ArrayList<>();
    public ConstraintTracker<T> tracker;

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean hasConstraint(WorkSpec workSpec);

    public abstract boolean isConstrained(T value);

    @Override
    public void onConstraintChanged(T newState) {
        this.value = newState;
        updateListener(listener, newState);
    }

    public void replaceTrackedWorkIds(Iterable<WorkSpec> workSpecs) {
        // Replaces rather than merges: ids from earlier calls are dropped, and an empty input
        // unregisters the controller.
        matchingWorkIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkIds.add(workSpec.id);
            }
        }

        if (matchingWorkIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            // Register with the tracker; the first listener reads the initial state and starts tracking
            ConstraintTracker<T> constraintTracker = tracker;
            synchronized (constraintTracker.lock) {
                // add returns false when already registered, so the initial state is read and
                // tracking started only once per tracker, by its first listener.
                if (constraintTracker.listeners.add(this)) {
                    if (constraintTracker.listeners.size() == 1) {
                        constraintTracker.currentState = constraintTracker.getInitialState();
                        Logger.get().debug(ConstraintTracker.TAG,
                                String.format("%s: initial state = %s", constraintTracker.getClass().getSimpleName(),
                                        constraintTracker.currentState));
                        constraintTracker.startTracking();
                    }
                    // A new registration gets the current state at once, which also notifies the
                    // listener.
                    onConstraintChanged(constraintTracker.currentState);
                }
            }
        }

        // Reports again with the cached value, so an already registered controller still reports
        // its new id set; a fresh one reports twice.
        updateListener(listener, value);
    }

    public final void updateListener(ConstraintsChangedListener listener, T value) {
        if (matchingWorkIds.isEmpty() || listener == null) {
            return;
        }

        if (value == null || isConstrained(value)) {
            List<String> workIds = matchingWorkIds;
            WorkConstraintsTracker workConstraintsTracker = (WorkConstraintsTracker) listener;
            synchronized (workConstraintsTracker.lock) {
                WorkConstraintsCallback callback = workConstraintsTracker.callback;
                if (callback != null) {
                    callback.onAllConstraintsNotMet(workIds);
                }
            }
        } else {
            List<String> workIds = matchingWorkIds;
            WorkConstraintsTracker workConstraintsTracker = (WorkConstraintsTracker) listener;
            synchronized (workConstraintsTracker.lock) {
                ArrayList<String> metWorkIds = new ArrayList<>();
                for (String workId : workIds) {
                    // Only ids the tracker reports as fully met are passed on; the list may be
                    // empty and is still sent.
                    if (workConstraintsTracker.areAllConstraintsMet(workId)) {
                        Logger.get().debug(WorkConstraintsTracker.TAG, String.format("Constraints met for %s", workId));
                        metWorkIds.add(workId);
                    }
                }
                WorkConstraintsCallback callback = workConstraintsTracker.callback;
                if (callback != null) {
                    callback.onAllConstraintsMet(metWorkIds);
                }
            }
        }
    }

    public interface ConstraintsChangedListener {
    }
}

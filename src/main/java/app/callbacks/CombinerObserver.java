/*
 * LiveData observer that ignores the emitted value and reruns a stored no-argument function on
 * every change, discarding whatever the function returns.
 */
package app.callbacks;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function0;

public final class CombinerObserver implements Observer {
    public final int kind;
    public final Function0<?> combinerFunction;

    public CombinerObserver(Function0<?> combinerFunction, int kind) {
        this.kind = kind;
        this.combinerFunction = combinerFunction;
    }

    @Override
    public final void onChanged(Object obj) {
        // Both values of kind lead to one invocation of the function, and the changed value is
        // never passed to it.
        switch (this.kind) {
            case 0:
                Function0<?> function = this.combinerFunction;
                function.invoke();
                return;
            default:
                Function0<?> combinerFunction = this.combinerFunction;
                combinerFunction.invoke();
        }
    }
}

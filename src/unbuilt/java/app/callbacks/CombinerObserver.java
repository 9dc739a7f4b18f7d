package app.callbacks;

import androidx.lifecycle.Observer;

import functions.CombinerFunction;

public final class CombinerObserver implements Observer {
    public final int kind;
    public final CombinerFunction combinerFunction;

    public CombinerObserver(CombinerFunction combinerFunction, int kind) {
        this.kind = kind;
        this.combinerFunction = combinerFunction;
    }

    @Override
    public final void onChanged(Object obj) {
        // Both kinds call the same function and ignore the changed value; every change triggers
        // exactly one call.
        switch (this.kind) {
            case 0:
                CombinerFunction function = this.combinerFunction;
                function.invoke();
                return;
            default:
                CombinerFunction combinerFunction = this.combinerFunction;
                combinerFunction.invoke();
        }
    }
}

/*
 * Adapts a Kotlin one-argument function into a LiveData Observer that passes each changed value to
 * the function. Equality and hash code follow the wrapped function, so two wrappers of the same
 * function count as one observer.
 */
package com.welviro.slnkvqo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

import kotlin.Function;

final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        boolean isEqual = false;
        // Any other Observer that is also a FunctionAdapter matches when its delegate equals this
        // one's.
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            isEqual = Intrinsics.areEqual(getFunctionDelegate(),
                    ((FunctionAdapter) other).getFunctionDelegate());
        }

        return isEqual;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}

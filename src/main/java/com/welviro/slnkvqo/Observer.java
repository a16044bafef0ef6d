/*
 * Passes each LiveData value straight to a wrapped Kotlin Function1, and takes equality and hash
 * code from that function. Any other object that is both a LiveData observer and a FunctionAdapter
 * with an equal delegate counts as equal.
 */
package com.welviro.slnkvqo;

import kotlin.Function;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a callback to a LiveData observer.
 */
final class Observer implements androidx.lifecycle.Observer, FunctionAdapter {
    /**
     * Receives every observed value; equals and hashCode are both computed from it.
     */
    private final Function1 function;

    Observer(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof androidx.lifecycle.Observer && other instanceof FunctionAdapter) {
            return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
        } else {
            return false;
        }

    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}

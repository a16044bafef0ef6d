package com.welviro.slnkvqo;

import core.Function;

import app.util.Checks;
import util.FunctionAdapter;

import functions.ResultCallback;

/**
 * Adapts a callback to a LiveData observer.
 */
final class Observer implements androidx.lifecycle.Observer, FunctionAdapter {
    private final ResultCallback function;

    /**
     * function must be non-null, because onChanged and hashCode call it directly.
     */
    Observer(ResultCallback function) {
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

    /**
     * Equality and hash follow the wrapped callback, so two adapters around the same callback
     * count as the same observer.
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof androidx.lifecycle.Observer && other instanceof FunctionAdapter) {
            return Checks.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
        } else {
            return false;
        }

    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}

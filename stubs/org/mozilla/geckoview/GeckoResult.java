// Stand-in for the GeckoView engine's GeckoResult (the engine is not served by any registry
// here): a value or an exception that arrives later; listeners always run posted on the main
// looper, never inside the call that completes or registers them.
package org.mozilla.geckoview;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GeckoResult<T> {

    public interface OnValueListener<T, U> {
        @Nullable
        GeckoResult<U> onValue(@Nullable T value) throws Throwable;
    }

    public interface OnExceptionListener<V> {
        @Nullable
        GeckoResult<V> onException(@NonNull Throwable exception) throws Throwable;
    }

    private boolean done;
    private T value;
    private Throwable exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public static <U> GeckoResult<U> fromValue(@Nullable U value) {
        GeckoResult<U> result = new GeckoResult<>();
        result.complete(value);
        return result;
    }

    public void complete(@Nullable T value) {
        finish(value, null);
    }

    public void completeExceptionally(@NonNull Throwable exception) {
        finish(null, exception);
    }

    private void finish(T value, Throwable exception) {
        if (done) {
            throw new IllegalStateException("GeckoResult already completed");
        }
        done = true;
        this.value = value;
        this.exception = exception;
        for (Runnable listener : waiting) {
            post(listener);
        }
        waiting.clear();
    }

    /**
     * The returned result completes with the outcome of the result that the listener returns.
     */
    public <U> GeckoResult<U> then(OnValueListener<T, U> valueListener,
                                   OnExceptionListener<U> exceptionListener) {
        GeckoResult<U> next = new GeckoResult<>();
        Runnable listener = () -> {
            try {
                GeckoResult<U> result = exception == null ? valueListener.onValue(value)
                        : exceptionListener.onException(exception);
                if (result == null) {
                    next.complete(null);
                } else {
                    result.then(v -> { next.complete(v); return null; },
                            e -> { next.completeExceptionally(e); return null; });
                }
            } catch (Throwable t) {
                next.completeExceptionally(t);
            }
        };
        if (done) {
            post(listener);
        } else {
            waiting.add(listener);
        }
        return next;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}

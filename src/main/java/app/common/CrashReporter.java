package app.common;

import androidx.activity.d_2;

/**
 * Hands an uncaught exception to the reporting listener, then to the previous handler.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final d_2 listener;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(d_2 listener, Thread.UncaughtExceptionHandler previous) {
        this.listener = listener;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            listener.q(error);
        } finally {
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}

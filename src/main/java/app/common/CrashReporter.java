package app.common;

/**
 * Hands an uncaught exception to the reporting listener, then to the previous handler.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final Task listener;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashReporter(Task listener, Thread.UncaughtExceptionHandler previous) {
        this.listener = listener;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            listener.onResult(error);
        } finally {
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }
}

package app.core;

import java.util.concurrent.Executor;

import app.concurrent.TaskExecutor;

/**
 * Runs work on the main thread through the executor's handler.
 */
public final class MainThreadExecutor implements Executor {
    public final TaskExecutor executor;

    public MainThreadExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable work) {
        executor.post(work);
    }
}

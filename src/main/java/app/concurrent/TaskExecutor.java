package app.concurrent;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool for background work and the main-thread handler that results are posted to.
 */
public final class TaskExecutor {
    public final ExecutorService pool;
    public final Handler handler;

    public TaskExecutor(int threads, Handler handler) {
        this.pool = Executors.newFixedThreadPool(threads);
        this.handler = handler;
    }

    // shares the other executor's pool and handler
    public TaskExecutor(TaskExecutor other) {
        this.pool = other.pool;
        this.handler = other.handler;
    }

    // runs the work on the pool
    public void execute(Runnable work) {
        pool.execute(work);
    }

    // runs the work on the main thread
    public void post(Runnable work) {
        handler.post(work);
    }
}

package app.common;

import app.concurrent.TaskExecutor;
import app.core.MainThreadExecutor;
import app.util.HttpClient;

/**
 * The executor the tasks share; set up by the activity before anything runs.
 */
public final class AppConfig {
    public static AppConfig instance;

    public final TaskExecutor executor;

    private AppConfig(TaskExecutor executor) {
        this.executor = executor;
    }

    // only the executor is kept: nothing reads the other two
    public static void init(TaskExecutor executor, MainThreadExecutor mainExecutor, HttpClient httpClient) {
        instance = new AppConfig(executor);
    }
}

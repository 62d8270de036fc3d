package app.common;

import app.concurrent.TaskExecutor;
import app.core.MainThreadExecutor;
import app.util.HttpClient;

/**
 * The executors and HTTP client the tasks share; set up by the activity before anything runs.
 */
public final class AppConfig {
    public static AppConfig instance;

    public final TaskExecutor executor;
    public final MainThreadExecutor mainExecutor;
    public final HttpClient httpClient;

    public AppConfig(TaskExecutor executor, MainThreadExecutor mainExecutor, HttpClient httpClient) {
        this.executor = executor;
        this.mainExecutor = mainExecutor;
        this.httpClient = httpClient;
    }

    public static void init(TaskExecutor executor, MainThreadExecutor mainExecutor, HttpClient httpClient) {
        instance = new AppConfig(executor, mainExecutor, httpClient);
    }
}

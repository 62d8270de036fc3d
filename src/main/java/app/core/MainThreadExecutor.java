package app.core;

import app.concurrent.TaskExecutor;

/**
 * What RadioActivity hands AppConfig.init for the main thread; nothing runs work on it (tasks post
 * their results through TaskExecutor).
 */
public final class MainThreadExecutor {

    public MainThreadExecutor(TaskExecutor executor) {
    }
}

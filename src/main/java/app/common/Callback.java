package app.common;

/**
 * A piece of work to run once something has finished.
 */
public abstract class Callback {
    public abstract void call();
}

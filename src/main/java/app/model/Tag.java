package app.model;

/**
 * A category of stations; main tags are listed on their own.
 */
public final class Tag {
    public String id;
    public String name;
    public boolean main;
}

package app.model;

import java.util.List;

/**
 * A station of the catalog; code is its id everywhere (favorites, sources, icons).
 */
public final class Station {
    public String code;
    public String name;
    public String longName;
    public String website;
    public List<StreamInfo> streams;
}

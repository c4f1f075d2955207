package app.io;

/**
 * Descriptor for a resource with a type and a URL.
 */
public interface Resource {
    /**
     * The type of this resource.
     */
    EntryType getType();

    String getUrl();
}

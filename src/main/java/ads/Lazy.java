package ads;

/**
 * A wrapper around a lazy computation for the provided value. There are different
 * policies depending on the implementation to handle thread-safety during the
 * intialization and caching of the value.
 *
 * @param <T> Type returned value.
 */
public interface Lazy<T> {

    /**
     * Implementations decide how thread-safe and how cached the value is.
     */
    T get();
}

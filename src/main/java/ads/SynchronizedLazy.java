package ads;

/**
 * An implementation of {@link Lazy} for workloads that may cause problems if executed
 * by multiple threads if they are lazy executed in parallel.
 *
 */
public final class SynchronizedLazy<T> implements Lazy<T> {

    /**
     * Runs the initializer at most once, under the instance lock.
     */
    private final Initializer<T> initializer; // non-null after constructor

    /**
     * Volatile makes the initialized value visible to threads reading without the lock.
     */
    private volatile Object value = UNINITIALIZED;

    /**
     * A private sentinel, so null is a valid cached result.
     */
    private static final Object UNINITIALIZED = new Object();

    private SynchronizedLazy(Initializer<T> initializer) {
        assert initializer != null;
        this.initializer = initializer;
    }

    @Override
    public T get() {
        // Use local variable for performance
        Object value = this.value;

        // Check if the value has been initialized
        if (value == UNINITIALIZED) {

            // Synchronize the initialization
            synchronized (this) {
                // Re-read under the lock, since another thread may have finished initialization
                // meanwhile.
                value = this.value;
                if (value == UNINITIALIZED) {

                    // Get value and set it
                    value = initializer.get();
                    // If the initializer throws, value stays uninitialized and a later call
                    // retries.
                    this.value = value;
                }

            }
        }

        // Return the value, safely published
        // noinspection unchecked
        return (T) value;
    }

    /**
     * Return a lazy instance that will initialize the value
     * in a synchronized block.
     *
     * @param initializer Provides the value
     * @param <T> Type
     * @return Lazy wrapper
     */
    public static <T> Lazy<T> of(Initializer<T> initializer) {
        if (initializer == null) {
            throw new NullPointerException();
        }

        return new SynchronizedLazy<>(initializer);
    }
}

package ads;

/**
 * A computation that will be performed with at most one thread executing the work.
 */
public interface Initializer<T> extends Lazy<T> {

}

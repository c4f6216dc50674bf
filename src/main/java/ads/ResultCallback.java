/*
 * Single-method callback that receives one result of type T.
 */
package ads;

public interface ResultCallback<T> {
    void onResult(T result);
}

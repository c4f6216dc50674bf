/*
 * Runs work on one of three targets chosen by the caller: the main thread through a handler on the
 * main looper, a background executor for network work, or a fixed pool for other tasks. Instances
 * come only from create, which builds the handler from the context's main looper.
 */
package ads;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadDispatcher {
    /**
     * Read once when the class loads and used as the fixed pool's thread count.
     */
    private static int processorCount = Runtime.getRuntime().availableProcessors();
    private final ExecutorService pool;
    private BackgroundExecutor networkRunner;
    private Handler mainHandler;

    public enum ThreadType {MAIN, NETWORK, NEW}

    public static ThreadDispatcher create(Context context) {
        Handler mainHandler = new Handler(context.getMainLooper());
        BackgroundExecutor networkRunner = new BackgroundExecutor();
        return new ThreadDispatcher(mainHandler, networkRunner);
    }

    private ThreadDispatcher(Handler mainHandler, BackgroundExecutor networkRunner) {
        this.mainHandler = mainHandler;
        this.networkRunner = networkRunner;
        this.pool = Executors.newFixedThreadPool(processorCount);
    }

    public void execute(ThreadType threadType, Runnable runnable) {
        switch (threadType) {
            case MAIN:
                // Posted tasks run later on the main thread, in the order they were posted, never
                // inline.
                mainHandler.post(runnable);
                break;

            case NETWORK:
                networkRunner.execute(runnable);
                break;

            case NEW:
                // The pool's threads run tasks in parallel, so their order is not kept.
                pool.execute(runnable);
                break;

            default:
                throw new IllegalArgumentException("Unknown thread argument");
        }
    }
}

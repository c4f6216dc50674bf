package ads;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The network thread: runs one task at a time, in order.
 */
public class BackgroundExecutor implements Executor {

    /**
     * A single thread, so tasks never overlap and run in the order given.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        thread.execute(runnable);
    }
}

/*
 * Holds one single-thread ExecutorService per instance: submit hands it a Runnable, and shutdown
 * lets already queued work finish before the thread ends.
 */
package asynctask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class TaskExecutor
{
    private Runnable lastTask;
    private ExecutorService executorService;
    
    TaskExecutor() {
        this.executorService = Executors.newSingleThreadExecutor();
    }
    
    protected void shutdown() {
        final ExecutorService executorService = this.executorService;
        // The field is cleared after shutdown, so later calls find null and return without effect.
        if (executorService != null) {
            executorService.shutdown();
            this.executorService = null;
        }
    }
    
    protected Future<?> submit(final Runnable lastTask) {
        this.lastTask = lastTask;
        return this.executorService.submit(lastTask);
    }
}

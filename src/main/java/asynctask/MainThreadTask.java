/*
 * Runs a subclass's doInBackground once on its own single-thread executor, then posts
 * onPostExecute or onCancelled to the main looper. execute moves the state from PENDING to RUNNING
 * and calls onPreExecute on the calling thread, then submits this object as the Runnable. run
 * reads the cancelled flag before and after the work to choose the callback, shuts the executor
 * down and marks the state FINISHED.
 */
package asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadTask implements Runnable
{
    private final AtomicBoolean cancelled;
    private TaskExecutor executor;
    private volatile Status state;
    
    public MainThreadTask() {
        this.state = Status.PENDING;
        this.executor = new TaskExecutor();
        this.cancelled = new AtomicBoolean();
    }
    
    /**
     * A second call throws IllegalStateException, so an instance runs at most once, and a second
     * execute fails before anything is submitted.
     */
    private void start() {
        if (this.state == Status.PENDING) {
            this.state = Status.RUNNING;
            this.onPreExecute();
            return;
        }
        throw new IllegalStateException("Cannot execute task: the task has already been executed");
    }
    
    /**
     * Wraps a plain Runnable in a one-off anonymous task, so it runs on a background thread with
     * no callbacks of its own.
     */
    public static void executeRunnable(final Runnable runnable) {
        new MainThreadTask() {
            @Override
            public void doInBackground() {
                runnable.run();
            }
        }.execute();
    }
    
    public abstract void doInBackground();
    
    public void execute() {
        this.start();
        this.executor.submit(this);
    }
    
    public final boolean isCancelled() {
        return this.cancelled.get();
    }
    
    public void onCancelled() {
    }
    
    public void onPostExecute() {
    }
    
    public void onPreExecute() {
    }
    
    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // When cancelled before starting, doInBackground is skipped and only onCancelled is
        // posted.
        if (this.isCancelled()) {
            handler.post(this::onCancelled);
            this.state = Status.FINISHED;
            this.executor.shutdown();
            return;
        }
        try {
            this.doInBackground();
        } finally {
            // Shut down even when the work throws, so the worker thread is released.
            this.executor.shutdown();
        }
        // The flag is read again after the work, so a cancel during doInBackground turns the
        // result into onCancelled.
        if (this.isCancelled()) {
            handler.post(this::onCancelled);
        }
        else {
            handler.post(this::onPostExecute);
        }
        this.state = Status.FINISHED;
    }
    
    public enum Status
    {
        PENDING, 
        RUNNING, 
        FINISHED;
    }
}

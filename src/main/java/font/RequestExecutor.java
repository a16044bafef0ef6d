/*
 * Threading helpers for font loading: an Executor that posts onto a Handler, a one-thread
 * background pool whose thread runs at a chosen process priority, and two ways to run a Callable
 * on an executor. execute runs the Callable asynchronously and posts its result back through the
 * handler from CallingThreadHandler.create. submitWithTimeout blocks for at most timeoutMs and
 * surfaces every failure as an unchecked throw.
 */
package font;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import utils.Preconditions;
import androidx.core.util.Consumer;

abstract class RequestExecutor {
    static Executor createHandlerExecutor(Handler handler) {
        return new HandlerExecutor(handler);
    }

    static ThreadPoolExecutor createBackgroundExecutor(String threadName, int priority, int timeoutMs) {
        ThreadFactory threadFactory = new PriorityThreadFactory(threadName, priority);
        // With zero core threads and an unbounded queue, the pool still starts one worker for the
        // first task and never more than one, so tasks run one at a time in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, timeoutMs,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        // Lets the idle worker exit after timeoutMs; ThreadPoolExecutor throws
        // IllegalArgumentException here unless timeoutMs is above zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private static class HandlerExecutor  implements Executor {
        private final Handler handler;

        HandlerExecutor(Handler handler) {
            this.handler = Preconditions.requireNonNull(handler);
        }

        @Override
        public void execute(Runnable runnable) {
            // Handler.post returns false when its looper is quitting, and that case becomes the
            // rejection an Executor is expected to throw.
            if (!handler.post(Preconditions.requireNonNull(runnable))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }

    private static class PriorityThreadFactory  implements ThreadFactory {
        private String name;
        private int priority;

        PriorityThreadFactory(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new PriorityThread(runnable, name, priority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // This is set here rather than in the constructor because setThreadPriority
                // without a thread id applies to the thread that calls it.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    private static class ReplyRunnable  implements Runnable {
        private Callable callable;
        private  Consumer replyCallback;
        private Handler handler;

        ReplyRunnable(Handler handler, Callable callable, Consumer replyCallback) {
            this.callable = callable;
            this.replyCallback = replyCallback;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Any exception from the callable is dropped and leaves result null, so the consumer
            // gets null both on failure and for a genuine null result.
            Object result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
            }
            final Object finalResult = result;
            Consumer callback = replyCallback;
            // The consumer runs on the handler's thread, not on the executor thread that computed
            // the result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(finalResult);
                }
            });
        }
    }

    static void execute(Executor executor, Callable callable, Consumer replyCallback) {
        // The reply handler is created on the thread that calls execute, before the task is
        // queued.
        Handler currentThreadHandler = CallingThreadHandler.create();
        ReplyRunnable runnable = new ReplyRunnable(currentThreadHandler, callable, replyCallback);
        executor.execute(runnable);
    }

    static Object submitWithTimeout(ExecutorService executor, Callable callable,
            int timeoutMs) {
        try {
            Future future = executor.submit(callable);
            // A timeout is reported as InterruptedException with the message "timeout", and a
            // failure inside the callable as a RuntimeException wrapping the ExecutionException;
            // the task is not cancelled on timeout.
            try {
                return future.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw e;
            } catch (TimeoutException e) {
                throw new InterruptedException("timeout");
            }
        } catch (Throwable thrown) {
            // Rethrows every caught throwable, checked ones included, without wrapping it again.
            throw rethrowUnchecked(thrown);
        }
    }

    // Lets a checked exception pass through a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

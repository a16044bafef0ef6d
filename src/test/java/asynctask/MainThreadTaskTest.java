/*
 * MainThreadTaskTest checks that execute runs onPreExecute, then doInBackground on another thread,
 * then onPostExecute on the main looper's thread. It also checks that a task cannot be executed
 * twice and that executeRunnable runs its Runnable. Robolectric's main looper runs posted work
 * only when idled, so the test waits on a latch and then polls the looper.
 */
package asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainThreadTaskTest {

    @Test
    public void backgroundWorkThenPostExecuteOnTheMainThreadAndOnlyOnce() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // A one-element array holds the worker thread, because the anonymous subclass can capture
        // only effectively final locals.
        Thread[] worker = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        MainThreadTask task = new MainThreadTask() {
            @Override
            public void onPreExecute() {
                calls.add("pre");
            }

            @Override
            public void doInBackground() {
                worker[0] = Thread.currentThread();
                calls.add("background");
                done.countDown();
            }

            @Override
            public void onPostExecute() {
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                calls.add("post");
            }
        };
        task.execute();
        // The await result is ignored; if the worker hangs, the polling loop runs out and the list
        // assertion fails instead.
        done.await(5, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper after doInBackground returns, which can be
        // just after the latch drops. Up to 100 rounds of a 10 ms sleep and an idle give it about
        // one second.
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("pre", "background", "post"), calls);
        assertNotSame(Thread.currentThread(), worker[0]);
        // A second execute on the same instance is expected to throw IllegalStateException.
        assertThrows(IllegalStateException.class, task::execute);
    }

    @Test
    public void executeRunnableRunsIt() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        MainThreadTask.executeRunnable(ran::countDown);
        // The test thread is the main looper thread and never idles it here, so the runnable has
        // to run off the main looper for await to return true within 5 seconds.
        assertEquals(true, ran.await(5, TimeUnit.SECONDS));
    }
}

package com.evleto.android.core;

import android.net.Uri;
import android.os.Looper;

import com.evleto.android.core.utils.AppSettings;

import org.junit.rules.ExternalResource;

import backendstub.BackendStub;
import bolts.Task;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in, in process, on the port the app's settings point at.
 */
public class Backend extends ExternalResource {

    public BackendStub stub;

    @Override
    protected void before() {
        stub = new BackendStub().start(Uri.parse(AppSettings.getSettings().getString("app.api.url")).getPort());
    }

    @Override
    protected void after() {
        stub.stop();
    }

    /**
     * Runs the main looper until the task ends, as the app's own looper would.
     */
    public static <T> Task<T> await(Task<T> task) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !task.isCompleted() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    /**
     * Runs the main looper, its clock going on in 10 ms steps for animations, until the condition
     * holds.
     */
    public static void awaitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(2)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }
}

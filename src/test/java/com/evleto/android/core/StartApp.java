/*
 * Robolectric test that runs the app against the in-process backend stub. The Backend rule starts
 * the stub before the test and stops it after. The test builds HomeActivity and waits until
 * content or the error view appears. It lets pending work settle, renders the window's decor view
 * into a PNG, then prints every visible text depth-first.
 */
package com.evleto.android.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleto.android.core.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in Robolectric with the backend stand-in, launches
 * HomeActivity, writes its first screen to target/home.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * The rule's before runs ahead of the test, so the stub is already listening when the activity
     * makes its first requests.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume, so its views exist and its
        // loading has begun.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View content = activity.findViewById(R.id.st_branded_order_type);
        // Either the first child of the order-type view has children, meaning content arrived, or
        // the error view shows. awaitUntil fails after 10 seconds.
        Backend.awaitUntil(() -> ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildCount() > 0
                || activity.findViewById(R.id.st_error).getVisibility() == View.VISIBLE);
        // A real pause plus a second of looper time lets posted work and animations finish before
        // capture.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath() + "; it shows:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, so only texts on screen are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text stays on one output line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Runs the launcher twice on one phone: the first time SplashActivity leads to the guide and one
 * account is created, the second time it leads to the main window. The guide's first screen is
 * measured at 480 by 800 and drawn, its visible texts are printed and its picture is saved; NATIVE
 * graphics mode lets Robolectric draw real pixels.
 */
package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.ServerApi;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher, its first screen printed and saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Only ServerApi is replaced; the second start in the test reuses this phone.
        TestSupport.freshServerApi();
    }

    private Intent startSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ServerApi.getInstance().isLoaded());
        // Three simulated seconds let the splash's delayed start run, after which it has finished
        // and its started intent shows where it led.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideThenLaterRunsTheMainWindow() throws Exception {
        Intent first = startSplash();
        assertEquals(SlidingPageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, ServerApi.getInstance().getAccounts().size());
        show(Robolectric.buildActivity(SlidingPageActivity.class, first).setup().get());

        // The same phone started again goes straight to the main window.
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    /** Prints the screen's texts and writes its picture. */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen " + activity.getClass().getSimpleName() + ":" + (texts.length() > 0 ? texts : " (no text)"));
        // The decor view is laid out at a fixed 480 by 800 before drawing, so the picture does not
        // depend on the default screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG at quality 100; the path is relative to the working directory, and
        // try-with-resources closes the stream even if writing fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty texts are added depth first, each on its own line indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

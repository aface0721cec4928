/*
 * Runs one screen by hand: BackendServer answers the app's requests, preferences hold an optional
 * signed-in user, and the chosen activity is created from an intent built from system properties.
 * The main looper is then pumped by runFor in real time, first briefly when a main-screen call is
 * asked for, then for the requested seconds. Output is read only afterwards: the visible texts of
 * the window and of any showing dialog, every activity start the application recorded, and a
 * bitmap of the decor view written as PNG.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.loginandregister.AdvertisementOneActivity;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the backend stand-in on the port of App's base_url setting, a signed-in
 * user, one screen under Robolectric for a few seconds, then its texts and a PNG of its window.
 * System properties: screen (main, ad or live), act, banner, homeSelectCourse, liveId,
 * offline, call (ads or notice, on the main screen), showtag, categoryId, courseId, seconds, signedIn, png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // URI.getPort returns -1 when App.baseUrl has no explicit port, so the setting must carry
        // one for the server to match it.
        new BackendServer(Paths.get("stubs/backend/data.json")).start(URI.create(App.baseUrl).getPort());
        // An absent property means signed in; commit writes synchronously, so the activity sees
        // the user when it is created.
        if (Boolean.parseBoolean(System.getProperty("signedIn", "true"))) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("user", "{\"uid\":\"1001\",\"sessionid\":\"s-1001\",\"icon\":\"\",\"nickname\":\"小王\",\"tel\":\"13800000001\",\"username\":\"wang01\"}")
                    .putBoolean("login_state", true).commit();
        }
        Class<? extends Activity> screen;
        switch (System.getProperty("screen", "main")) {
            case "ad":
                screen = AdvertisementOneActivity.class;
                break;
            case "live":
                screen = LiveDetailsActivity.class;
                break;
            // Any other screen value, a typo included, falls back to MainActivity.
            default:
                screen = MainActivity.class;
        }
        // Every screen gets every extra; unset string properties become null extras, offlineTag is
        // true only when offline equals true ignoring case, and showtag defaults to 1.
        Intent intent = new Intent(app, screen)
                .putExtra("act", System.getProperty("act", "main"))
                .putExtra("banner", System.getProperty("banner"))
                .putExtra("homeSelectCourse", System.getProperty("homeSelectCourse"))
                .putExtra("liveId", System.getProperty("liveId", "102"))
                .putExtra("offlineTag", Boolean.getBoolean("offline"))
                .putExtra("showtag", Integer.getInteger("showtag", 1))
                .putExtra("categoryId", System.getProperty("categoryId"))
                .putExtra("courseId", System.getProperty("courseId"));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // what the pages of the main screen would call, which are not part of this project
        if (activity instanceof MainActivity && System.getProperty("call") != null) {
            // The main screen gets two seconds first because loadAds dereferences
            // MainActivity.currentCourse, which the screen's startup must have set by then.
            runFor(2);
            if (System.getProperty("call").equals("ads")) {
                MainActivity.loadAds("2", "10", MainActivity.currentCourse.getId(), "1.0", "1", activity, "首页");
            } else {
                ((MainActivity) activity).showNoticeDialog();
            }
        }
        runFor(Integer.getInteger("seconds", 4));
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " shows:");
        printTexts(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("== started: " + next.getComponent() + " " + next.getAction() + " " + next.getExtras());
        }
        // A window not yet laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    /**
     * Each pass moves the looper clock 100 ms, running due tasks, then sleeps 100 ms so work
     * posted from other threads can arrive; wall time bounds the loop.
     */
    private static void runFor(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first walk that prints each non-empty TextView; a view that is not VISIBLE is skipped
     * along with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

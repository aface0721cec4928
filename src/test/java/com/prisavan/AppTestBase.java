package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.BackendServer;

import com.prisavan.activities.MainActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in for each test and resets what the app keeps in statics. */
public abstract class AppTestBase {
    protected Application app;
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(Paths.get("stubs/backend/data.json"));
        App.baseUrl = "http://127.0.0.1:" + server.start(0);
        App.jumpTab = -1;
        App.jumpCourseId = -1;
        App.showBootAd = true;
        App.forceAd = false;
        App.isVisitor = false;
        App.classCourse = null;
        App.classExam = null;
        MainActivity.homeSelectCourse = null;
        MainActivity.currentCourse = null;
        MainActivity.mainBarAdapter = null;
        MainActivity.tabVisibility.replaceAll((label, armed) -> true);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("user", "{\"uid\":\"1001\",\"sessionid\":\"s-1001\",\"nickname\":\"小王\",\"tel\":\"13800000001\",\"username\":\"wang01\"}")
                .putBoolean("login_state", true).commit();
    }

    /** Runs the main looper until the condition holds (the backend answers on it), for at most 5 s. */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the clock run on, as the screen's timers see it, in steps that let each timer post its next tick. */
    protected void advance(long millis) {
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

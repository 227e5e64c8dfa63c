package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.network.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import streamhost.StreamHostServer;

/**
 * The Robolectric host that the start and the tests share: the app runs against the stand-in
 * server of stubs/, reached through the JVM's proxy settings, with Retrofit calling back on the
 * main looper as on a device, and the sound files playable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected StreamHostServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        screens.clear();
        // Its singletons outlive a test under Robolectric.
        restartProcess();
        // A TV has no touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Retrofit calls back on the main looper only on "Dalvik", as a device does.
        System.setProperty("java.vm.name", "Dalvik");
        server = new StreamHostServer(new File("stubs"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        pointAt(server.getPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The app leaves its screens, as when it closes. */
    @After
    public void closeApp() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** Sends the app's next calls to the server on this port (a new HTTP client, no kept connection). */
    public static void pointAt(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
        ReflectionHelpers.setStaticField(ApiClient.class, "mApiClientInterface", null);
    }

    /** A server that answers every request with HTTP 500, which the app's calls are sent to. */
    public static HttpServer failingServer() throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        pointAt(failing.getAddress().getPort());
        return failing;
    }

    /** A new start of the app's process: its singletons load again from what was stored. */
    public static void restartProcess() {
        ReflectionHelpers.setStaticField(UserManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ApplicationSettingsManager.class, "INSTANCE", null);
    }

    /** Starts the app from its launcher and lets the splash's delay pass. */
    public static Activity launchApp() {
        Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mycompany.wowtv"));
        idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** Waits for a dialog and returns its message. */
    public static String dialogMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim();
    }

    /** Logs the account in on the stand-in, and stores its token and country as a login does. */
    public static void signIn(String user, String password, String country) throws Exception {
        String token = "token-" + user;
        JSONObject login = new JSONObject().put("userId", user).put("password", password).put("accToken", token);
        assertEquals("1", ApiClient.getServiceClient().doLogin(login.toString()).execute().body().getRetval());
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user, token);
        ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).setCountryCode(country);
    }

    /** Lets time pass, on the main looper's clock as in real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Moves the main looper's clock on. */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Starts the activity that the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(activity, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another, then starts that one. */
    public static Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity next = follow(from);
        assertEquals(expected, next.getClass());
        return expected.cast(next);
    }

    /** A key press and release from the remote, through the window's input stages (focus moves too). */
    public static void key(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (!activity.hasWindowFocus()) {
            // the screen in front has the remote's focus
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}

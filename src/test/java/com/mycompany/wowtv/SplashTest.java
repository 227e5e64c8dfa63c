package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.LoginActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

public class SplashTest extends AppHost {

    private static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mycompany.wowtv");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = (SplashActivity) start(launch);
        idleFor(Duration.ofSeconds(2));
        return splash;
    }

    private static String dialogMessage(SplashActivity splash) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void launcherShowsLogoAndProgressThenLoginWithTheServersToken() {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(shown(splash.findViewById(R.id.logoImg)));
        assertTrue(shown(splash.findViewById(R.id.lyt_progress)));

        next(launch(), LoginActivity.class);
        assertTrue(UserManager.getInstance(splash).getAccessToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void boundTokenGoesToCategories() throws Exception {
        signIn("john.smith", "password2", "");
        next(launch(), CatsActivity.class);
        assertEquals("US", ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).getCountryCode());
    }

    @Test
    public void serverDownShowsTheFailure() {
        server.stop();
        assertTrue(dialogMessage(launch()).contains("127.0.0.1"));
    }

    @Test
    public void httpErrorShowsServiceUnavailable() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            SplashActivity splash = launch();
            assertEquals(splash.getString(R.string.service_unavailable), dialogMessage(splash));
        } finally {
            failing.stop(0);
        }
    }
}

package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.LoginActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

public class SplashTest extends AppHost {

    /** The dialog that the splash shows, staying where it is. */
    private static String splashDialog(Activity splash) {
        String message = dialogMessage();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return message;
    }

    @Test
    public void launcherShowsLogoAndProgressThenLoginWithTheServersToken() {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(shown(splash.findViewById(R.id.logoImg)));
        assertTrue(shown(splash.findViewById(R.id.lyt_progress)));

        Activity launched = launchApp();
        assertEquals(SplashActivity.class, launched.getClass());
        next(launched, LoginActivity.class);
        assertTrue(UserManager.getInstance(splash).getAccessToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void boundTokenGoesToCategories() throws Exception {
        signIn("john.smith", "password2", "");
        next(launchApp(), CatsActivity.class);
        assertEquals("US", ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).getCountryCode());
    }

    @Test
    public void serverDownShowsTheFailure() {
        server.stop();
        assertTrue(splashDialog(launchApp()).contains("127.0.0.1"));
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
            Activity splash = launchApp();
            assertEquals(splash.getString(R.string.service_unavailable), splashDialog(splash));
        } finally {
            failing.stop(0);
        }
    }
}

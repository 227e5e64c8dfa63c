/*
 * Checks the splash: what it shows while starting, where it goes for a new or a bound token, and
 * how it reports an unreachable server or an HTTP error. The tests run through launchApp, which
 * starts from the launcher and idles two seconds to cover the splash's delay.
 */
package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.LoginActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import streamhost.StreamHostServer;

public class SplashTest extends AppHost {

    /** The dialog that the splash shows, staying where it is. */
    private static String splashDialog(Activity splash) {
        String message = dialogMessage();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        return message;
    }

    @Test
    public void launcherShowsLogoAndProgressThenLoginWithTheServersToken() {
        // Started directly so that the logo and progress can be checked before any answer arrives.
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(shown(splash.findViewById(R.id.logoImg)));
        assertTrue(shown(splash.findViewById(R.id.lyt_progress)));

        Activity launched = launchApp();
        assertEquals(SplashActivity.class, launched.getClass());
        next(launched, LoginActivity.class);
        // With no kept login, the splash stores the token the server gave: 36 characters of
        // lowercase hex digits and dashes.
        assertTrue(UserManager.getInstance(splash).getAccessToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void boundTokenGoesToCategories() throws Exception {
        // The empty country shows that the splash fills it in; the server answers "US" for this
        // account.
        signIn("john.smith", "password2", "");
        next(launchApp(), CatsActivity.class);
        assertEquals("US", ApplicationSettingsManager.getInstance(RuntimeEnvironment.getApplication()).getCountryCode());
    }

    @Test
    public void serverDownShowsTheFailureAndAResumeChecksAgain() throws Exception {
        server.stop();
        Activity splash = launchApp();
        // The failure message names the proxy host the app was sent to.
        assertTrue(splashDialog(splash).contains("127.0.0.1"));

        // A new server gets a new port, so pointAt must reset the client before the splash tries
        // again.
        server = new StreamHostServer(new File("stubs"));
        pointAt(server.getPort());
        // Pausing and resuming makes the splash check again, and two seconds cover its delay.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        idleFor(Duration.ofSeconds(2));
        next(splash, LoginActivity.class);
    }

    @Test
    public void httpErrorShowsServiceUnavailable() throws Exception {
        HttpServer failing = failingServer();
        try {
            Activity splash = launchApp();
            assertEquals(splash.getString(R.string.service_unavailable), splashDialog(splash));
        } finally {
            failing.stop(0);
        }
    }
}

package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.mycompany.wowtv.ui.activity.LoginActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;

public class SplashTest extends AppHost {

    @Test
    public void launcherShowsLogoAndProgressThenLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mycompany.wowtv");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(shown(splash.findViewById(R.id.logoImg)));
        assertTrue(shown(splash.findViewById(R.id.lyt_progress)));
        idleFor(Duration.ofSeconds(2));
        next(splash, LoginActivity.class);
    }
}

/*
 * Prints each screen the app reaches from its launcher as indented text and asserts nothing. When
 * the user and password system properties are set, it also fills and submits the login screen and
 * waits for any outcome. If another screen was started, it prints that screen and launches from
 * the launcher once more to show where a kept login leads.
 */
package com.mycompany.wowtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mycompany.wowtv.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The README's start: runs the app from its launcher against the stand-in server and prints each
 * screen it reaches. With -Duser and -Dpassword it logs in on the login screen, then starts the
 * app again from its launcher.
 */
public class StartApp extends AppHost {

    @Test
    public void start() {
        Activity screen = launch();
        String user = System.getProperty("user");
        if (user != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.login_input_username)).setText(user);
            ((EditText) screen.findViewById(R.id.login_input_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnDoLogin).performClick();
            // Any of four outcomes ends the wait: a dialog, a started screen, or an error on
            // either field.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(screen).peekNextStartedActivity() != null
                    || ((EditText) screen.findViewById(R.id.login_input_username)).getError() != null
                    || ((EditText) screen.findViewById(R.id.login_input_password)).getError() != null);
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                show(follow(screen));
                System.out.println("== the app started again from its launcher");
                launch();
            } else {
                // On a refusal the login screen is printed again, with its field errors or its
                // dialog.
                show(screen);
            }
        }
    }

    private Activity launch() {
        Activity splash = launchApp();
        show(splash);
        Activity next = follow(splash);
        // a moment for the new screen's network answers
        long until = System.currentTimeMillis() + 1500;
        // waitFor idles the looper in 16 ms steps, so these 1.5 s of real time also run pending
        // callbacks.
        waitFor(() -> System.currentTimeMillis() > until);
        show(next);
        return next;
    }

    /**
     * Prints the screen's class name, its visible text, and the message of any dialog still
     * showing.
     */
    private static void show(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text fields print as [hint: text] followed by any error. Other TextViews, buttons
        // included, print their text, and image views print nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("   " + (text instanceof EditText ? "[" + text.getHint() + ": " + text.getText() + "] "
                    + (text.getError() == null ? "" : text.getError()) : text.getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

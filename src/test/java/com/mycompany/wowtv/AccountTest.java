/*
 * Drives the account screens end to end against the local test server: login with its field checks
 * and server refusal, the forgotten-password flow, the account page reached from the categories
 * header, logout, and settings surviving a process restart. The tests build on AppHost's helpers.
 * launch goes through the splash to whatever screen it opens, next asserts which activity was
 * started, dialogMessage waits for a dialog, and restartProcess drops the singletons so that they
 * reload from storage.
 */
package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Client;
import com.mycompany.wowtv.model.SelectedCategory;
import com.mycompany.wowtv.network.ApiClient;
import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.ForgotPasswordActivity;
import com.mycompany.wowtv.ui.activity.LoginActivity;
import com.mycompany.wowtv.ui.activity.MicuentaActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class AccountTest extends AppHost {

    /**
     * Logout body for the token that signIn stores for maria.garcia ("token-" plus the user name),
     * so posting it makes the server forget that login.
     */
    private static final String TOKEN = "{\"accToken\":\"token-maria.garcia\"}";

    /**
     * Starts from the launcher and follows the splash to the screen it opens: login when nothing
     * is kept, categories once a login is kept.
     */
    private static Activity launch() {
        return follow(launchApp());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /**
     * Fills both fields and presses login; callers wait for the outcome themselves.
     */
    private static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.login_input_username, user);
        type(login, R.id.login_input_password, password);
        login.findViewById(R.id.btnDoLogin).performClick();
    }

    @Test
    public void logInThenStartsGoStraightToCategories() {
        LoginActivity login = (LoginActivity) launch();
        logIn(login, "maria.garcia", "secreto1");
        next(login, CatsActivity.class);
        // No country was typed, so this is the value the login flow stored.
        assertEquals("ES", ApplicationSettingsManager.getInstance(login).getCountryCode());

        // Dropping the singletons makes the next launch read the kept login from storage, and the
        // splash then skips the login screen.
        restartProcess();
        assertTrue(launch() instanceof CatsActivity);
    }

    @Test
    public void loginFieldChecksInOrder() {
        LoginActivity login = (LoginActivity) launch();
        int user = R.id.login_input_username;
        int password = R.id.login_input_password;
        // Each row holds a username, a password, the expected username error and the expected
        // password error, with null meaning no error. The first three rows use a valid password,
        // so they test the username rule alone. "maria" has 5 characters and "maria garcia" has 12
        // but contains a space, yet both get the same message.
        String[][] cases = {
                {"", "secreto1", "El nombre de usuario es obligatorio", null},
                {"maria", "secreto1", "El usuario debe tener un mínimo de 6 caracteres", null},
                {"maria garcia", "secreto1", "El usuario debe tener un mínimo de 6 caracteres", null},
                {"maria.garcia", "", null, "Se requiere contraseña"},
                {"maria.garcia", "12345", null, "La contraseña debe tener un mínimo de 6 caracteres"},
        };
        for (String[] c : cases) {
            type(login, user, c[0]);
            type(login, password, c[1]);
            login.findViewById(R.id.btnDoLogin).performClick();
            assertEquals(c[2], error(login, user) == null ? null : error(login, user).toString());
            assertEquals(c[3], error(login, password) == null ? null : error(login, password).toString());
            // No case may show the spinner. The errors are then cleared so that a leftover one
            // cannot satisfy or break the next case's null expectation.
            assertFalse(shown(login.findViewById(R.id.loading_progress)));
            ((EditText) login.findViewById(user)).setError(null);
            ((EditText) login.findViewById(password)).setError(null);
        }
        // A second of looper time lets any delayed start happen, and none of the five refusals may
        // have opened another screen.
        idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndButtonsAgain() {
        LoginActivity login = (LoginActivity) launch();
        logIn(login, "maria.garcia", "wrong-password");
        // The server's refusal reaches the user as a dialog, and the login and forgot buttons come
        // back for another try.
        assertEquals("Usuario o contraseña incorrectos\nInténtelo de nuevo", dialogMessage());
        assertFalse(shown(login.findViewById(R.id.loading_progress)));
        assertTrue(shown(login.findViewById(R.id.btnDoLogin)));
        assertTrue(shown(login.findViewById(R.id.btnForgotPassword)));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.btnForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_psswd_input_email, "maria.garcia");
        forgot.findViewById(R.id.forgot_password_btn_send).performClick();
        // The confirmation is the string resource followed by the email the server holds for the
        // account.
        assertEquals(forgot.getString(R.string.login_forgot_password_ok) + " maria.garcia@correo.example", dialogMessage());

        forgot.findViewById(R.id.forgot_password_btn_close).performClick();
        // Close ends the screen rather than starting another.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgottenPasswordRefusals() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        // The error sound is read from the activity's field so that each refusal can be checked
        // for playing it.
        MediaPlayer errorSound = ReflectionHelpers.getField(forgot, "mSoundPlayerError");
        // The three inputs are empty, two characters long, and containing a space; each one fails
        // the local check before any request is sent.
        for (String invalid : new String[]{"", "ab", "maria garcia"}) {
            type(forgot, R.id.forgot_psswd_input_email, invalid);
            forgot.findViewById(R.id.forgot_password_btn_send).performClick();
            assertEquals(forgot.getString(R.string.validation_valid_username_required), error(forgot, R.id.forgot_psswd_input_email).toString());
            assertTrue(errorSound.isPlaying());
            // AppHost gives every sound 300 ms, so a second lets it finish and the next isPlaying
            // check proves a new play.
            idleFor(Duration.ofSeconds(1));
        }
        // Local refusals never raise a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A well-formed name passes the local check, so this refusal comes from the server.
        type(forgot, R.id.forgot_psswd_input_email, "nobody.here");
        forgot.findViewById(R.id.forgot_password_btn_send).performClick();
        assertEquals("El usuario no existe", dialogMessage());
    }

    @Test
    public void myAccountThenLogout() throws Exception {
        signIn("maria.garcia", "secreto1", "ES");
        CatsActivity cats = start(CatsActivity.class);
        // Keys mean nothing until the categories have arrived.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) cats.findViewById(R.id.recyclerView)).getChildCount() > 0);
        // Pressing up from the grid moves focus to the header, whose user button swaps to its
        // focused icon.
        key(cats, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(cats.findViewById(R.id.headerview).isFocused());
        assertEquals(R.drawable.ic_user_focus, shadowOf(((android.widget.ImageView) cats.findViewById(R.id.btn_user)).getDrawable()).getCreatedFromResId());
        // a token the server no longer knows: no account, and the spinner goes
        ApiClient.getServiceClient().logout(TOKEN).execute();
        // ENTER on the header asks for the account. With the token gone, the screen shows service
        // unavailable, hides its spinner and stays.
        key(cats, KeyEvent.KEYCODE_ENTER);
        assertEquals(cats.getString(R.string.service_unavailable), dialogMessage());
        assertFalse(shown(cats.findViewById(R.id.center_progress)));
        assertNull(shadowOf(cats).peekNextStartedActivity());

        // signIn stores the same token string again, which makes it valid once more.
        signIn("maria.garcia", "secreto1", "ES");
        key(cats, KeyEvent.KEYCODE_ENTER);
        MicuentaActivity account = next(cats, MicuentaActivity.class);
        // Each field shows a label followed by the value the server holds for this account.
        int[] fields = {R.id.mc_fname, R.id.mc_lname, R.id.mc_phone, R.id.mc_username, R.id.mc_means, R.id.mc_lastpay, R.id.mc_services};
        String[] shown = {"Nombre: María", "Apellido: García", "Teléfono: +34 600 111 222", "Usuario: maria.garcia",
                "Medio de pago: VISA **** 4242", "Último cobro: 01/12/2026", "Servicios: Paquete Básico"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], ((TextView) account.findViewById(fields[i])).getText().toString());
        }

        // With the token dropped again, the close-session button only clears its spinner and the
        // screen stays.
        ApiClient.getServiceClient().logout(TOKEN).execute();
        account.findViewById(R.id.cs_btn).performClick();
        waitFor(() -> !shown(account.findViewById(R.id.loading_progress)));
        assertNull(shadowOf(account).peekNextStartedActivity());

        // With a valid token the button goes to the splash, which opens login after two seconds.
        signIn("maria.garcia", "secreto1", "ES");
        account.findViewById(R.id.cs_btn).performClick();
        SplashActivity splash = next(account, SplashActivity.class);
        idleFor(Duration.ofSeconds(2));
        next(splash, LoginActivity.class);
    }

    @Test
    public void settingsReadBackAfterARestart() {
        // A bare Activity only supplies a context for the managers.
        Activity app = start(Activity.class);
        SelectedCategory selected = new SelectedCategory();
        selected.setSelectedCatChans(new com.mycompany.wowtv.model.ResponseChannels("1", "", "42", null));
        ApplicationSettingsManager.getInstance(app).setSelectedCategory(selected);
        ApplicationSettingsManager.getInstance(app).setUseraccountInfo(new Client("María", "García", "1", "maria.garcia", "", "", ""));
        ApplicationSettingsManager.getInstance(app).setCountryCode("ES");
        UserManager.getInstance(app).setUser("maria.garcia", "token-1");

        // The four values written through the old singletons must come back once the singletons
        // are rebuilt from storage.
        restartProcess();
        assertEquals("42", ApplicationSettingsManager.getInstance(app).getSelectedCategory().getSelectedCatChans().getSessUid());
        assertEquals("maria.garcia", ApplicationSettingsManager.getInstance(app).getUseraccountInfo().getUsername());
        assertEquals("ES", ApplicationSettingsManager.getInstance(app).getCountryCode());
        assertEquals("token-1", UserManager.getInstance(app).getAccessToken());
    }
}

/*
 * Collects a username and password, checks them locally, and posts them as a JSON string to the
 * login endpoint together with the stored access token. A click on the login button runs
 * CheckAllFields first and calls doLogin only when every check passes. doLogin hides both buttons
 * and shows the progress view until the asynchronous callback answers. On a retval of "1" the
 * username and token are saved, the returned country code is stored, and the category screen
 * replaces this one; any other outcome brings the buttons back and shows an error.
 */
package com.mycompany.wowtv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Retval;
import com.mycompany.wowtv.network.ApiClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *This activity handles the login process by allowing users to input their username and
 * password and authenticating them with the server's API.
 * */
public class LoginActivity extends AppCompatActivity {

    /**
     * Made visible in onCreate and not changed again in this class.
     */
    LinearLayout maskLoginOndevice = null;
    View loading_progress = null;
    Button btnDoLogin = null;
    Button btnForgotPassword = null;
    EditText mUsernameField;
    EditText mPasswordField;

    /**
     * Keeps the token read in doLogin so the success callback saves the same value that went out
     * in the request.
     */
    String tempAcctoken = "";

    /**
     * Accepts only non-empty text made of ASCII letters, digits and @ . _ -, at least three
     * characters long; for example "user.name" matches and "user name" fails on the space.
     */
    private static boolean isValidUsuario(CharSequence usuario) {
        if (TextUtils.isEmpty(usuario)) {
            return false;
        } else {
            // matches() needs the whole input to fit the pattern, so one bad character anywhere
            // rejects it.
            Pattern userNamePattern = Pattern.compile("^[a-zA-Z\\d@._-]{3,}$");
            Matcher matcher = userNamePattern.matcher(usuario);
            return matcher.matches();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mUsernameField = findViewById(R.id.login_input_username);
        mPasswordField = findViewById(R.id.login_input_password);

        loading_progress = findViewById(R.id.loading_progress);
        // Stays hidden until doLogin shows it.
        loading_progress.setVisibility(View.GONE);

        maskLoginOndevice = findViewById(R.id.maskLoginOndevice);
        maskLoginOndevice.setVisibility(View.VISIBLE);

       mUsernameField.requestFocus();

        btnForgotPassword = findViewById(R.id.btnForgotPassword);

        btnForgotPassword.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));

        btnDoLogin = findViewById(R.id.btnDoLogin);

        btnDoLogin.setOnClickListener(v -> {

            // When validation fails, the error stays on the first failing field and no request is
            // sent.
            if (CheckAllFields()) {

                try {
                    doLogin();
                } catch (JSONException e) {
                    logError(e.getMessage());
                }

            }

        });

        // The label comes from an HTML string resource, parsed in legacy mode.
        btnDoLogin.setText(HtmlCompat.fromHtml(getString(R.string.ingresar_arrow), HtmlCompat.FROM_HTML_MODE_LEGACY));

    }

    /**
     * Checks run in order and stop at the first failure, so at most one field shows an error at a
     * time.
     */
    private boolean CheckAllFields() {
        if (mUsernameField.length() == 0) {
            mUsernameField.setError("El nombre de usuario es obligatorio");
            return false;
        }

        // Length is tested first, so the pattern's own three-character minimum never decides:
        // "abc12" (5 characters) fails on length, and "abc 123" (7 characters) fails the pattern
        // because of the space.
        if (mUsernameField.length() < 6 || !isValidUsuario(mUsernameField.getText().toString())) {
            mUsernameField.setError("El usuario debe tener un mínimo de 6 caracteres");
            return false;
        }

        if (mPasswordField.length() == 0) {
            mPasswordField.setError("Se requiere contraseña");
            return false;
        }
        // The password only needs 6 or more characters; any characters are allowed.
        if (mPasswordField.length() < 6) {
            mPasswordField.setError("La contraseña debe tener un mínimo de 6 caracteres");
            return false;
        }
        // after all validation return true.
        return true;
    }

    public void doLogin() throws JSONException {

        // Hiding both buttons keeps a second request from being sent while this one is pending.
        loading_progress.setVisibility(View.VISIBLE);
        btnDoLogin.setVisibility(View.GONE);
        btnForgotPassword.setVisibility(View.GONE);

        JSONObject jsonObject=new JSONObject();
        jsonObject.put("userId", mUsernameField.getText().toString());
        jsonObject.put("password", mPasswordField.getText().toString());
        tempAcctoken= UserManager.getInstance(this).getAccessToken();
        jsonObject.put("accToken", tempAcctoken);

        String resdata = jsonObject.toString();

        // Retrofit's enqueue returns at once, and on Android the callbacks run on the main thread,
        // so they can touch the views directly.
        ApiClient.getServiceClient().doLogin(resdata).enqueue(new Callback<Retval>() {
            @Override
            public void onResponse(@NonNull Call<Retval> call, @NonNull Response<Retval> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only the string "1" counts as success; any other retval is a rejection, and
                    // its errmsg is shown as HTML.
                    if(response.body().getRetval().equals("1")) {
                        // The username is read from the field again when the response arrives, not
                        // taken from the request body.
                        UserManager.getInstance(LoginActivity.this).setUser(mUsernameField.getText().toString(), tempAcctoken);
                        ApplicationSettingsManager.getInstance(LoginActivity.this).setCountryCode(response.body().getCountry());
                        startMain();
                    } else {
                        loading_progress.setVisibility(View.GONE);
                        btnDoLogin.setVisibility(View.VISIBLE);
                        btnForgotPassword.setVisibility(View.VISIBLE);
                        ErrorManager.showHtmlError(LoginActivity.this, response.body().getErrmsg());
                    }
                } else {
                    // An HTTP error or an empty body gets the generic service-unavailable text,
                    // not the server's message.
                    loading_progress.setVisibility(View.GONE);
                    btnDoLogin.setVisibility(View.VISIBLE);
                    btnForgotPassword.setVisibility(View.VISIBLE);
                    ErrorManager.showNohtmlError(LoginActivity.this, getString(R.string.service_unavailable));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Retval> call, @NonNull Throwable t) {
                loading_progress.setVisibility(View.GONE);
                btnDoLogin.setVisibility(View.VISIBLE);
                btnForgotPassword.setVisibility(View.VISIBLE);
                mUsernameField.requestFocus();
                // Skips the dialog when the activity is already closing.
                if (!isFinishing()) {
                    ErrorManager.showNohtmlError(LoginActivity.this, t.getMessage());
                }
            }
        });


    }



    /**
     * finish() takes login off the back stack, so Back from the category screen does not return
     * here.
     */
    private void startMain() {
        Intent mainActivityIntent = new Intent(this, CatsActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    private void logError(String input) {
        Log.e("JSON EXCEPTION ERROR", input);
    }

}

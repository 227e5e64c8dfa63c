/*
 * Lets a user ask for password recovery by username. The send button checks the entry locally,
 * posts it as userId and shows the server's answer in a dialog through ErrorManager. A click sound
 * plays on every press, and an error sound plays when the entry is rejected or the server returns
 * an error retval. Both sound players are created at the end of onCreate and released in
 * onDestroy.
 */
package com.mycompany.wowtv.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.model.Retval;
import com.mycompany.wowtv.network.ApiClient;
import com.mycompany.wowtv.utils.GenericUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * The retval value that marks the request as accepted.
     */
    private static final String OK_STATUS = "1";

    EditText mUserInputField;
    TextView forgot_password_btn_send;
    ImageView forgot_password_btn_close;

    private MediaPlayer mSoundPlayerClick;
    private MediaPlayer mSoundPlayerError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        mUserInputField = findViewById(R.id.forgot_psswd_input_email);

        forgot_password_btn_send = findViewById(R.id.forgot_password_btn_send);
        forgot_password_btn_close = findViewById(R.id.forgot_password_btn_close);

        forgot_password_btn_send.setOnClickListener(v -> {

            // Plays on every press, whether or not the input passes.
            mSoundPlayerClick.start();
            String user = mUserInputField.getText().toString();

            // Empty input fails before the format check, and nothing is sent.
            if (user.isEmpty() || !GenericUtils.isValidUsuario(user)) {
                mUserInputField.setError(getString(R.string.validation_valid_username_required));
                mSoundPlayerError.start();
            } else {
                try {
                    requestForgotPassword(user);
                } catch (JSONException e) {
                    logError(e.getMessage());
                }
            }
        });

        forgot_password_btn_close.setOnClickListener(view -> finish());

        // Created after the listener is attached, which is fine because a click can only arrive
        // after onCreate returns.
        mSoundPlayerClick = MediaPlayer.create(this, R.raw.clicking);
        mSoundPlayerError = MediaPlayer.create(this, R.raw.error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPlayerClick.release();
        mSoundPlayerError.release();
    }

    private void requestForgotPassword(String userId) throws JSONException {

        JSONObject jsonBody = new JSONObject();

        // The body is a single field, e.g. {"userId":"jdoe"}.
        jsonBody.put("userId", userId);

        String requestBody = jsonBody.toString();

        Call<Retval> call = ApiClient.getServiceClient().getPassword(requestBody);

        call.enqueue(new Callback<Retval>() {

            @Override
            public void onResponse(@NonNull Call<Retval> call, @NonNull Response<Retval> response) {
                // Retrofit gives a null body for a non-2xx response, which
                // requestPasswordOnSuccess reports as service unavailable.
                requestPasswordOnSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Retval> call, @NonNull Throwable t) {
                // A network failure shows the throwable's message, with no error sound.
                ErrorManager.showNohtmlError(ForgotPasswordActivity.this, t.getMessage());
            }
        });
    }


    private void requestPasswordOnSuccess(Retval retorno) {
        // The answer arrives asynchronously, so no dialog is shown once the activity is closing.
        if (!ForgotPasswordActivity.this.isFinishing()) {
            if (retorno != null) {
                if (retorno.getRetval().equals(OK_STATUS)) {
                    // The success text is followed by the email address the server returned.
                    ErrorManager.showNohtmlError(this, getString(R.string.login_forgot_password_ok) + " " + retorno.getEmail());
                } else {
                    // The server's error text is shown as HTML.
                    ErrorManager.showHtmlError(this, retorno.getErrmsg());
                    mSoundPlayerError.start();
                }

            } else {
                ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            }
        }
    }

    private void logError(String pMessage) {
        Log.e("JSON EXCEPTION ERROR", pMessage);
    }

}

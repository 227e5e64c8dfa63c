package com.mycompany.wowtv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Retval;
import com.mycompany.wowtv.network.ApiClient;
import com.mycompany.wowtv.utils.ResultListener;
import com.mycompany.wowtv.utils.ViewAnimation;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  displays an animated logo and handles the launch of the app's main screen or login
 * screen based on whether the user has a valid access token.
 * */
public class SplashActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    ImageView logo; //logo image
    Animation topAnim; // for logo anim

    /**
     * Only callbacks posted through this handler are cancelled in onPause.
     */
    private final Handler mHandler = new Handler();

    private static final int SPLASH_DISPLAY_DURATION = 2000; // 2 seconds

    /**
     * startTransition is posted twice: once from onResume, which repeats on every return, and once
     * from loadingAndDisplayContent. This flag makes the token check and the navigation happen
     * only once; a check that fails sets it again.
     */
    boolean isFirstLaunch = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Handle Anims, show logo
        topAnim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim_top);
        logo = findViewById(R.id.logoImg);
        logo.startAnimation(topAnim);
         recyclerView = findViewById(R.id.recyclerView);
         loadingAndDisplayContent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start timer to proceed after the splash delay
        startTransition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending transition when the activity leaves the foreground. onResume posts a
        // new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void loadingAndDisplayContent() {
        LinearLayout lyt_progress = findViewById(R.id.lyt_progress);
        lyt_progress.setVisibility(View.VISIBLE);
        lyt_progress.setAlpha(1.0f);
        recyclerView.setVisibility(View.GONE);

        // These handlers are not mHandler, so onPause does not cancel them. The progress fades at
        // 2000 ms. The second startTransition runs at 2400 ms and reaches startAfterTransition at
        // 4400 ms, by which point the onResume path, at about 2000 ms, has usually already cleared
        // the flag.
        new Handler().postDelayed(() -> ViewAnimation.fadeOut(lyt_progress), SPLASH_DISPLAY_DURATION);

        new Handler().postDelayed(this::startTransition, 2400);
    }

    private void startTransition() {
        mHandler.postDelayed(() -> {
            try {
                startAfterTransition();
            } catch (JSONException e) {
                logError(e.getMessage());
            }
        }, SPLASH_DISPLAY_DURATION);
    }

    private void startAfterTransition() throws JSONException {
        /// Check User Login State
        if(isFirstLaunch){
            isFirstLaunch = false;
            verifyUserDevAccessToken(new ResultListener() {
                @Override
                public void onSuccess() {
                    startMain();
                }
                @Override
                public void onFailure() {
                    startLogin();
                }
            });
        }

    }

    /**
     * Verifies the User's Device access token with the server's API.
     *
     * @param resultCallback The callback to be executed with the success or failure result.
     * @throws JSONException If there is an error creating the JSON object.
     */
    public void verifyUserDevAccessToken(ResultListener resultCallback) throws JSONException {

        JSONObject jsonObject=new JSONObject();

        String accessToken = UserManager.getInstance(this).getAccessToken();

        // A missing token is sent as the literal "EMPTY", so the body always carries an accToken
        // value.
        String accToken = (accessToken == null) ? "EMPTY" : accessToken;

        jsonObject.put("accToken",accToken);

        String resdata = jsonObject.toString();

        ApiClient.getServiceClient().checkToken(resdata).enqueue(new Callback<Retval>() {
            @Override
            public void onResponse(@NonNull Call<Retval> call, @NonNull Response<Retval> response) {
                // On an HTTP error or a network failure neither callback runs: the splash stays
                // on screen behind the error, and the next transition (on resume) checks again.
                if (response.isSuccessful() && response.body() != null) {
                    if(response.body().getRetval().equals("1")) {
                        ApplicationSettingsManager.getInstance(SplashActivity.this).setCountryCode(response.body().getCountry());
                        resultCallback.onSuccess();
                    } else {
                        // On rejection the access token returned in the response is stored, with
                        // "W" as the user, before moving to login.
                        UserManager.getInstance(SplashActivity.this).setUser("W", response.body().getAccessToken());
                        resultCallback.onFailure();
                    }
                } else {
                    // Error response
                    isFirstLaunch = true;
                    ErrorManager.showNohtmlError(SplashActivity.this, getString(R.string.service_unavailable));
                }
            }
            @Override
            public void onFailure(@NonNull Call<Retval> call, @NonNull Throwable t) {
                // Handle the failure case.
                isFirstLaunch = true;
                ErrorManager.showNohtmlError(SplashActivity.this, t.getMessage());
            }

        });

    }
    private void startMain() {
        Intent mainActivityIntent = new Intent(this, CatsActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    private void startLogin() {
        Intent mainActivityIntent = new Intent(this, LoginActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    private void logError(String input) {
        Log.e("JSON EXCEPTION ERROR", input);
    }

}

/*
 * Shows the signed-in account's details and offers a logout button. onCreate reads each value from
 * the account info kept by ApplicationSettingsManager, puts it into a string resource at its
 * {{...}} placeholder, and renders the result as HTML in the matching text view. The logout button
 * posts the stored access token to the logout endpoint. A confirmed logout opens the splash screen
 * and closes this one.
 */
package com.mycompany.wowtv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Retval;
import com.mycompany.wowtv.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MicuentaActivity extends AppCompatActivity {

    TextView mc_fname = null;
    TextView mc_lname = null;
    TextView mc_phone = null;
    TextView mc_username = null;
    TextView mc_means = null;
    TextView mc_lastpay = null;
    TextView mc_services = null;
    Button cs_btn = null;
    /**
     * Hidden until logout shows it; both callbacks hide it again.
     */
    View loading_progress = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_micuenta);

        loading_progress = findViewById(R.id.loading_progress);
        loading_progress.setVisibility(View.GONE);

        mc_fname = findViewById(R.id.mc_fname);
        mc_lname = findViewById(R.id.mc_lname);
        mc_phone = findViewById(R.id.mc_phone);
        mc_username = findViewById(R.id.mc_username);
        mc_means = findViewById(R.id.mc_means);
        mc_lastpay = findViewById(R.id.mc_lastpay);
        mc_services = findViewById(R.id.mc_services);


        // A JSONException from building the request body is rethrown as an unchecked exception and
        // is not handled.
        findViewById(R.id.cs_btn).setOnClickListener(view -> {
            try {
                logout();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        // Holds the same view the listener was attached to; nothing else in this class reads it.
        cs_btn = findViewById(R.id.cs_btn);

        // Each value must be non-null, because String.replace throws NullPointerException on a
        // null replacement. For example, a template "Name: {{fname}}" with fname "Ana" becomes
        // "Name: Ana". Values are inserted as they are before parsing, so any markup characters in
        // them are read as HTML too.
        String fn=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getFname();
        String prependfn = getString(R.string.mc_nombre);
        String sf = prependfn.replace("{{fname}}", fn);
        mc_fname.setText(HtmlCompat.fromHtml(sf, HtmlCompat.FROM_HTML_MODE_LEGACY));

        String ln=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getLname();
        String prependlastname = getString(R.string.mc_apellido);
        String sl = prependlastname.replace("{{lname}}", ln);
        mc_lname.setText(HtmlCompat.fromHtml(sl, HtmlCompat.FROM_HTML_MODE_LEGACY));

        String phone=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getPhone();
        String prependphone = getString(R.string.mc_telefono);
        String sphone = prependphone.replace("{{phone}}", phone);
        mc_phone.setText(HtmlCompat.fromHtml(sphone, HtmlCompat.FROM_HTML_MODE_LEGACY));

        String username=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getUsername();
        String prependusername = getString(R.string.mc_usuario);
        String susername = prependusername.replace("{{username}}", username);
        mc_username.setText(HtmlCompat.fromHtml(susername, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The card value fills the {{medios}} placeholder of the payment-means line.
        String ccnum=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getCcnum();
        String prependcc = getString(R.string.mc_medios);
        String sccnum = prependcc.replace("{{medios}}", ccnum);
        mc_means.setText(HtmlCompat.fromHtml(sccnum, HtmlCompat.FROM_HTML_MODE_LEGACY));

        String lastpay=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getLastpay();
        String prependlastpay = getString(R.string.mc_ultimocobro);
        String slastpay = prependlastpay.replace("{{lastpay}}", lastpay);
        mc_lastpay.setText(HtmlCompat.fromHtml(slastpay, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The products text fills {{products}} in the services line.
        String prod=ApplicationSettingsManager.getInstance(MicuentaActivity.this).getUseraccountInfo().getProducts();
        String prependsn = getString(R.string.mc_servicios);
        String ssn = prependsn.replace("{{products}}", prod);
        mc_services.setText(HtmlCompat.fromHtml(ssn, HtmlCompat.FROM_HTML_MODE_LEGACY));

    }

    /**
     * Goes to SplashActivity rather than straight to login, so the splash screen's token check
     * picks the next screen. finish() keeps Back from reopening the account screen.
     */
    private void startLogin() {
        Intent mainActivityIntent = new Intent(this, SplashActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Sends the current access token. Only a successful response with retval "1" leaves this
     * screen. The loading view goes once the call ends. On a network failure the message is
     * shown, and in every other case the screen stays as it is.
     */
    protected void logout() throws JSONException {
        // Shown before the request is queued; either callback hides it.
        loading_progress.setVisibility(View.VISIBLE);
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("accToken", UserManager.getInstance(this).getAccessToken());
        String resdata = jsonObject.toString();
        ApiClient.getServiceClient().logout(resdata).enqueue(new Callback<Retval>() {
            @Override
            public void onResponse(@NonNull Call<Retval> call, @NonNull Response<Retval> response) {
                // Hidden first on every response, so a rejected logout leaves the screen usable
                // with no message.
                loading_progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // No local user data is changed here; only the navigation happens.
                    if(response.body().getRetval().equals("1")) {

                        startLogin();

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Retval> call, @NonNull Throwable t) {
                loading_progress.setVisibility(View.GONE);
                // The dialog shows the throwable's own message.
                ErrorManager.showNohtmlError(MicuentaActivity.this, t.getMessage());
            }
        });

    }
}

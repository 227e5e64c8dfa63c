/*
 * Shows the user's categories as a five-column grid on a D-pad screen and leads on to the channel
 * or account screens. On creation it asks the server for categories using the stored access token,
 * choosing the ES or non-ES endpoint by country code, and fills the grid once the reply arrives.
 * Choosing a cell, by click or by the enter key, fetches that category's channels, saves them with
 * the category in the settings manager and opens ChansActivity. Key releases also track the
 * focused cell, so pressing up from the top row moves focus to the header and marks the user
 * button, where enter fetches user details and opens the account screen.
 */
package com.mycompany.wowtv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.AdapterCatsGrid;
import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Category;
import com.mycompany.wowtv.model.Client;
import com.mycompany.wowtv.model.LoopItem;
import com.mycompany.wowtv.model.ResponseCategories;
import com.mycompany.wowtv.model.ResponseChannels;
import com.mycompany.wowtv.model.SelectedCategory;
import com.mycompany.wowtv.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatsActivity extends AppCompatActivity {
    /**
     * Value of opStatus that marks a channel reply as successful.
     */
    private static final String OK_STATUS = "1";
    private final int NUM_OF_COLS = 5;
    RecyclerView recyclerView = null;
    ImageView btnUser;
    View headerView;
    View loadingchansView;
    /**
     * Set only when categories arrive; its indices match adapter positions because both come from
     * the same ordered loop.
     */
    private List<Category> categories;

    /**
     * True while the user button is shown as focused; decides whether enter opens the account
     * screen or a category.
     */
    private boolean mBtnUserIsFocused = false;

    /**
     * Adapter position of the clicked or focused cell, used as an index into categories; after a
     * key release it can hold RecyclerView.NO_POSITION.
     */
    private int selectedCatPos = 0;
    /**
     * Position recorded at the previous key release, so the up-key check sees where focus was
     * before this press.
     */
    private int prevSelectedCatPos = 0;

    private SelectedCategory selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cat);

        headerView = findViewById(R.id.headerview);

        //Init loading view
        loadingchansView = findViewById(R.id.center_progress);
        loadingchansView.setVisibility(View.GONE);

        btnUser = findViewById(R.id.btn_user);

        // May be null; loadChansOnSuccess creates an instance in that case.
        selectedCategory = ApplicationSettingsManager.getInstance(this).getSelectedCategory();

        try {
            // The request runs asynchronously, so the grid stays unset until the reply comes back.
            updateGroups();
        } catch (JSONException e) {
            logError(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUserinfOnSuccess leaves the spinner showing when it opens the account screen, so it
        // is cleared here when the user returns.
        loadingchansView.setVisibility(View.GONE);
    }

    private void updateGroups() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accToken", UserManager.getInstance(this).getAccessToken());
        String urlRequest = json.toString();

        Call<ResponseCategories> call;
        // Objects.equals does not throw on a null country code, and a null code goes to the non-ES
        // endpoint.
        if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES")) {
            call = ApiClient.getServiceClient().getCatsEs(urlRequest);
        } else {
            call = ApiClient.getServiceClient().getCatsNoes(urlRequest);
        }
        call.enqueue(new Callback<ResponseCategories>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCategories> call, @NonNull Response<ResponseCategories> response) {
                // A non-2xx status or an empty body is reported as service unavailable.
                if (response.isSuccessful() && response.body() != null) {
                    updateGroupsOnSuccess(response.body());
                } else {
                    ErrorManager.showNohtmlError(CatsActivity.this, getString(R.string.service_unavailable));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCategories> call, @NonNull Throwable t) {
                ErrorManager.showNohtmlError(CatsActivity.this, t.getMessage());
            }
        });
    }

    private void updateGroupsOnSuccess(ResponseCategories responseCategories) {
        // The reply can arrive after the activity has started finishing; in that case the views
        // are not touched.
        if (isFinishing()) return;

        if (responseCategories == null || responseCategories.getCategories() == null) {
            ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            return;
        }

        categories = responseCategories.getCategories();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, NUM_OF_COLS));
        recyclerView.setHasFixedSize(true);
        recyclerView.removeAllViews();
        ArrayList<LoopItem> items = new ArrayList<>();

        // i becomes each item's pos, so the third category gets pos 2, which the click handler
        // later uses to index categories.
        int i = 0;
        for (Category category : categories) {
            LoopItem item = new LoopItem();
            item.img = category.getPicture();
            item.name = category.getCatName();
            item.pos = i;
            items.add(item);
            i++;
        }
        // A new list invalidates old positions, so selection restarts at the first cell.
        selectedCatPos = 0;
        prevSelectedCatPos = 0;

        AdapterCatsGrid adapter = new AdapterCatsGrid(this, items, R.layout.item_cat);
        recyclerView.setAdapter(adapter);
        // Gives the grid focus so that D-pad keys act on its cells rather than on the header.
        recyclerView.requestFocus();

        adapter.setOnItemClickListener((view, obj, position) -> {
            selectedCatPos = obj.pos;
            try {
                loadChans();
            } catch (JSONException e) {
                logError(e.getMessage());
            }
        });
    }

    private void loadChans() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("accToken", UserManager.getInstance(this).getAccessToken());
        // Requires categories to be loaded and selectedCatPos to be in range; get throws
        // otherwise.
        json.put("catCode", categories.get(selectedCatPos).getCatId());
        json.put("cntrIsoCode", ApplicationSettingsManager.getInstance(this).getCountryCode());
        String urlRequest = json.toString();

        Call<ResponseChannels> call;
        if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES")) {
            call = ApiClient.getServiceClient().getChansEs(urlRequest);
        } else {
            call = ApiClient.getServiceClient().getChansNoes(urlRequest);
        }
        call.enqueue(new Callback<ResponseChannels>() {
            @Override
            public void onResponse(@NonNull Call<ResponseChannels> call, @NonNull Response<ResponseChannels> response) {
                // body is null for non-2xx replies, and loadChansOnSuccess reports that as
                // unavailable.
                loadChansOnSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseChannels> call, @NonNull Throwable t) {
                ErrorManager.showNohtmlError(CatsActivity.this, t.getMessage());
            }
        });
    }

    private void loadChansOnSuccess(ResponseChannels responseChannels) {
        if (responseChannels == null || responseChannels.getChannels() == null) {
            ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            loadingchansView.setVisibility(View.GONE);
            return;
        }

        // sessUid works as a code here: 0 sends the user back to the splash screen, 1 shows the
        // server's HTML message, and any other value returns without a message.
        if (!responseChannels.getOpstatus().equals(OK_STATUS)) {
            switch (responseChannels.getSessUid()) {
                case "0":
                    restartApp();
                    break;
                case "1":
                    ErrorManager.showHtmlError(this, responseChannels.getErrorMsg());
                    loadingchansView.setVisibility(View.GONE);
                    break;
            }
            return;
        }

        // A successful status with an empty list is reported the same way as a failed call.
        if (responseChannels.getChannels().isEmpty()) {
            ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
            loadingchansView.setVisibility(View.GONE);
            return;
        }

        // Reuses the instance read in onCreate and overwrites both of its fields.
        if (selectedCategory == null) {
            selectedCategory = new SelectedCategory();
        }
        selectedCategory.setSelectedCatChans(responseChannels);
        selectedCategory.setSelectedCat(categories.get(selectedCatPos));

        // Saved before the channel screen starts; this activity stays on the back stack beneath
        // it.
        ApplicationSettingsManager.getInstance(this).setSelectedCategory(selectedCategory);

        Intent intent = new Intent(this, ChansActivity.class);
        startActivity(intent);
    }

    protected void getUserinf() throws JSONException {
        // On success the spinner stays visible until onResume hides it after the user returns from
        // the account screen.
        loadingchansView.setVisibility(View.VISIBLE);

        JSONObject json = new JSONObject();
        json.put("accToken", UserManager.getInstance(this).getAccessToken());
        String urlRequest = json.toString();

        Call<Client> call = ApiClient.getServiceClient().getUserinf(urlRequest);
        call.enqueue(new Callback<Client>() {
            @Override
            public void onResponse(@NonNull Call<Client> call, @NonNull Response<Client> response) {
                getUserinfOnSuccess(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Client> call, @NonNull Throwable t) {
                loadingchansView.setVisibility(View.GONE);
                ErrorManager.showNohtmlError(CatsActivity.this, t.getMessage());
            }
        });
    }

    private void getUserinfOnSuccess(Client user) {
        // A missing username counts as a failed lookup even when the reply is 2xx.
        if (user != null && user.getUsername() != null) {
            ApplicationSettingsManager.getInstance(this).setUseraccountInfo(user);
            showMicuenta();
        } else {
            loadingchansView.setVisibility(View.GONE);
            ErrorManager.showNohtmlError(this, getString(R.string.service_unavailable));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The grid is looked up when the categories arrive; until then keys do nothing here.
        if (recyclerView == null) return super.onKeyUp(keyCode, event);
        // The position is read on every release, before the action check, so it follows focus that
        // the key press has already moved.
        View v = recyclerView.findFocus();
        prevSelectedCatPos = selectedCatPos;
        selectedCatPos = recyclerView.getChildAdapterPosition(v);

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }

        //go to header
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
            // Acts only from the top row, which with five columns is positions 0 to 4: from
            // position 3, up focuses the header, while from position 7 the header is left alone.
            if (prevSelectedCatPos < NUM_OF_COLS) {
                headerView.requestFocus();
                btnUser.setImageResource(R.drawable.ic_user_focus);
                mBtnUserIsFocused = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down only restores the unfocused icon and clears the flag.
            if (mBtnUserIsFocused) {
                btnUser.setImageResource(R.drawable.ic_user_no_focus);
                mBtnUserIsFocused = false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mBtnUserIsFocused) {
                // JSON errors here are rethrown unchecked, whereas onCreate and the click handler
                // only log them.
                try {
                    getUserinf();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else if (selectedCatPos != RecyclerView.NO_POSITION) {
                try {
                    loadChans();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private void logError(String errorMsg) {
        Log.e("JSON EXCEPTION ERROR", errorMsg);
    }

    private void showMicuenta() {
        Intent intent = new Intent(this, MicuentaActivity.class);
        startActivity(intent);
    }

    private void restartApp() {
        // finish takes this activity off the back stack, so the splash screen starts over in its
        // place.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}

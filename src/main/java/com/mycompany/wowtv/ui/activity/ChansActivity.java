/*
 * Plays the channels of the selected category in a player beside a one-column list, and reports
 * what was watched to the server as a session log. loadChans reads the channel list and session
 * id, starts the first channel and builds the list. Touches and D-pad keys both end in the
 * adapter's click listener, which moves the highlight, appends a log entry and calls play. Each
 * play restarts a two-hour timer whose expiry closes the session and asks whether the user is
 * still watching; a yes reopens the session, while a no or 20 seconds without an answer finishes
 * the activity. Pausing, losing window focus or pressing Back outside full screen closes the
 * session with whichAct 0, and its callback finishes the activity.
 */
package com.mycompany.wowtv.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.R;
import com.mycompany.wowtv.manager.AdapterChansGrid;
import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.manager.ErrorManager;
import com.mycompany.wowtv.manager.UserManager;
import com.mycompany.wowtv.model.Channel;
import com.mycompany.wowtv.model.LoopItem;
import com.mycompany.wowtv.model.ResponseChannels;
import com.mycompany.wowtv.model.Retval;
import com.mycompany.wowtv.network.ApiClient;
import com.mycompany.wowtv.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChansActivity extends AppCompatActivity {

    /**
     * Formats the UTC time added to every session log entry as a 14-digit string from year down to
     * seconds.
     */
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");

    // PlayerView
    PlayerView mPlayerView;
    /**
     * Null whenever released; play builds a new one through resetPlayer whenever it finds it null.
     */
    private ExoPlayer mPlayer;
    /**
     * contentView2 is hidden in onCreate and shown by the player listener on its first state
     * change.
     */
    View playerLoadingView, contentView2;
    /**
     * Shown in place of the player after MAX_ERROR_RETRIES consecutive errors; play hides it
     * again.
     */
    ImageView nostreamingView;
    /**
     * Counts consecutive playback errors and is reset whenever the player reaches STATE_READY or
     * the no-stream image ends the retries.
     */
    private int errorRetries = 0;

    /**
     * Errors 1 and 2 replay the channel; error 3 stops retrying and shows nostreamingView.
     */
    private static final int MAX_ERROR_RETRIES = 3;

    /**
     * Row positions in the list equal indices here, so chans.get(position) is the channel on the
     * clicked row.
     */
    private List<Channel> chans;
    private Channel mChannel;

    private String sessionLog = "";
    /**
     * A value of "0" means no session is open, and closeSession then sends nothing.
     */
    private String sessionUid = "";

    private static final String OK_STATUS = "1";

    // LOAD CHANNEL VARS
    private RecyclerView recyclerView;
    private AdapterChansGrid mAdapter;
    private ArrayList<LoopItem> items;

    /**
     * The highlighted row; the key handler moves it, and the click listener sets it to the clicked
     * row.
     */
    private int currPosition = 0;
    /**
     * The row whose highlight the click listener clears.
     */
    private int prevPosition = 0;

    /**
     * True while the list and info panels are hidden; Enter sets it and Back clears it.
     */
    private boolean fullscreen = false;

    // session vars
    private boolean closingSessActive = false;

    private static final int ONE_MINUTE = 1000 * 60;
    private static final int ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * Two hours after the latest play call, keepWatchingRunnable closes the session.
     */
    private static final int KEEP_WATCHING_DELAY = 2 * ONE_HOUR;

    private Handler keepWatchingHandler;
    private Runnable keepWatchingRunnable;

    /**
     * Set only by keepWatchingRunnable; it makes closeSession's whichAct 1 callbacks show the
     * still-watching dialog.
     */
    private boolean bKWTimeout = false;


    /**
     * How long the still-watching dialog waits for a button before closeKWDialog ends the
     * activity.
     */
    private static final int KEEP_WATCHING_TIMEOUT = 20 * 1000;  // 20 seconds

    private Handler keepWatchingTimeoutHandler;
    private Runnable keepWatchingTimeoutRunnable;

    /**
     * Kept so closeKWDialog can dismiss the dialog when the timeout fires first.
     */
    private AlertDialog alertDialogKW = null;

    /**
     * Static, so showToastLong can cancel a toast left over from an earlier instance of this
     * activity.
     */
    private static Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chans_grid);
        mPlayerView = this.findViewById(R.id.video_view);
        playerLoadingView = this.findViewById(R.id.playerLoading_view);
        nostreamingView = this.findViewById(R.id.nostreaming_view);
        contentView2 = this.findViewById(R.id.contentView2);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stays hidden until the player reports its first state change.
        contentView2.setVisibility(View.GONE);

        playerLoadingView.setVisibility(View.VISIBLE);

        // after KEEP_WATCHING_DELAY the session is closed and the user is asked whether they are still watching
        keepWatchingHandler = new Handler(Looper.getMainLooper());
        keepWatchingRunnable = () -> {
            if(!ChansActivity.this.isFinishing()) {
                // The flag tells closeSession's callback to open the still-watching dialog once
                // the close is answered.
                bKWTimeout = true;
                try {
                    // whichAct 1 keeps the activity open after the close, so the dialog can still
                    // be shown.
                    closeSession(1);
                } catch (JSONException e) {
                    logError(e.getMessage());
                }
            }
        };

        keepWatchingTimeoutHandler = new Handler(Looper.getMainLooper());
        // Runs 20 seconds after the dialog appears, unless one of its buttons cancels it first.
        keepWatchingTimeoutRunnable = () -> {
            if (!ChansActivity.this.isFinishing()) {
                closeKWDialog();
            }
        };

        // Must follow the handler setup, because play calls initKeepWatching, which posts to
        // keepWatchingHandler.
        loadChans();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and the two-hour timer before finishAct sends the close with whichAct 0.
        releasePlayer();
        cancelKeepWatching();
        finishAct();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of focus starts the same close that onPause starts.
        if (!hasFocus) {
            finishAct();
        }
    }

    protected void initKeepWatching() {
        // Removing first keeps a single countdown pending, so every call restarts the full two
        // hours.
        keepWatchingHandler.removeCallbacks(keepWatchingRunnable);
        keepWatchingHandler.postDelayed(keepWatchingRunnable, KEEP_WATCHING_DELAY);
    }

    protected void cancelKeepWatching() {
        keepWatchingHandler.removeCallbacks(keepWatchingRunnable);
    }

    public void initKeepWatchingTimeOut() {
        // Same restart rule as initKeepWatching, for the 20-second answer window.
        keepWatchingTimeoutHandler.removeCallbacks(keepWatchingTimeoutRunnable);
        keepWatchingTimeoutHandler.postDelayed(keepWatchingTimeoutRunnable, KEEP_WATCHING_TIMEOUT);
    }

    protected void cancelKeepWatchingTimeOut() {
        keepWatchingTimeoutHandler.removeCallbacks(keepWatchingTimeoutRunnable);
    }

    /**
     * Ends the activity when the dialog gets no answer in time. It sends no request itself, since
     * the session was already closed when the two-hour timer fired.
     */
    protected void closeKWDialog() {
        cancelKeepWatchingTimeOut();
        releasePlayer();
        if (alertDialogKW != null) {
            alertDialogKW.dismiss();
        }
        ChansActivity.this.finish();
    }

    private void enterFullScreen() {
        // Hides the list, info, country name and spacer, and gives the player container weight
        // 1.0; exitFullScreen reverses each step.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.chansCont).setVisibility(View.GONE);
        findViewById(R.id.chansInf).setVisibility(View.GONE);
        findViewById(R.id.countryName).setVisibility(View.GONE);
        findViewById(R.id.emptySpace).setVisibility(View.GONE);
        LinearLayout layout = findViewById(R.id.playerCont);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.weight = 1.0f;
        layout.setLayoutParams(params);
    }

    private void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Also restores the system bars and the fit resize mode, which enterFullScreen leaves
        // untouched.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        findViewById(R.id.chansCont).setVisibility(View.VISIBLE);
        findViewById(R.id.chansInf).setVisibility(View.VISIBLE);
        findViewById(R.id.countryName).setVisibility(View.VISIBLE);
        findViewById(R.id.emptySpace).setVisibility(View.VISIBLE);
        LinearLayout layout = findViewById(R.id.playerCont);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Puts back the player's share of the layout next to the list.
        params.weight = 0.55f;
        layout.setLayoutParams(params);
    }

    private void loadChans() {
        // The selected category must already hold its channel list; chans.get(0) below needs at
        // least one channel.
        ResponseChannels channels = ApplicationSettingsManager.getInstance(this).getSelectedCategory().getSelectedCatChans();
        ((TextView)findViewById(R.id.cntrName)).setText(ApplicationSettingsManager.getInstance(this).getCategoryName());
        chans = channels.getChannels();
        sessionUid = channels.getSessUid();
        mChannel = chans.get(0);
        initializePlayer();
        // Starts the log with the first channel and no "@" prefix; later entries carry the prefix.
        this.addSess(chans.get(0).getId() + "$" + dtf.print(new DateTime(DateTimeZone.UTC)));
        recyclerView = findViewById(R.id.recyclerView);
        // A single column, so the grid works as a vertical list and each row index equals its
        // channel index.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(false);
        items = new ArrayList<>();
        for (Channel chan : chans) {
            LoopItem item = new LoopItem();
            item.img = chan.getPicture();
            item.name = chan.getName();
            items.add(item);
        }
        setupAdapter();
    }

    private void setupAdapter() {
        mAdapter = new AdapterChansGrid(this, items, R.layout.item_chan);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, obj, position) -> {
            // A key has already moved currPosition to this row; a click has not.
            if (position != currPosition) prevPosition = currPosition;
            // Only rows currently laid out have holders; for an off-screen row the lookup gives
            // null and its background is left alone.
            AdapterChansGrid.OriginalViewHolder prev = (AdapterChansGrid.OriginalViewHolder) recyclerView.findViewHolderForAdapterPosition(prevPosition);
            Drawable prevBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_row, null);
            if (prev != null) prev.lyt_parent.setBackground(prevBackground);
            AdapterChansGrid.OriginalViewHolder curr = (AdapterChansGrid.OriginalViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            Drawable currBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_row_selected, null);
            if (curr != null) curr.lyt_parent.setBackground(currBackground);
            // For a key press, currPosition already equals position, so both fields end on the new
            // row. The next key or click sets prevPosition again before it is read.
            prevPosition = currPosition;
            currPosition = position;
            mChannel = chans.get(position);
            loadChannelDetails();
            // Logs the switch as "@id$time" before the new stream starts.
            this.addSess("@" + mChannel.getId() + "$" + dtf.print(new DateTime(DateTimeZone.UTC)));
            // Stops the old stream before play swaps the media item on the same player.
            if (mPlayer != null) mPlayer.stop();
            play(mChannel);
        });
    }

    /**
     * Appends with no separator; only the "@" that callers add to later entries sets them apart.
     */
    public void addSess(String pSess) {
        sessionLog += pSess;
    }


    /**
     * Shown after a timeout close. SI restarts the two-hour timer and opens a new session; NO, or
     * 20 seconds without an answer, finishes the activity.
     */
    private void checkKeepOnWatching() {

        initKeepWatchingTimeOut();

        alertDialogKW = new AlertDialog.Builder(this, R.style.TranslucentDialog)
                .setTitle(R.string.comp_name)
                .setMessage(R.string.is_watching_msg)
                .setPositiveButton("NO", (dialog, which) -> {
                    // Cancelling here keeps closeKWDialog from running after this finish.
                    cancelKeepWatchingTimeOut();
                    releasePlayer();
                    dialog.dismiss();
                    ChansActivity.this.finish();
                })
                .setNegativeButton("SI", (dialog, which) -> {
                    cancelKeepWatchingTimeOut();
                    // The two-hour countdown restarts before the new session is requested.
                    initKeepWatching();
                    try {
                        openSession();
                    } catch (JSONException e) {
                        logError(e.getMessage());
                    }
                })
                .show();

        // Focus starts on SI, so the default remote selection keeps watching.
        Button negativeButton = alertDialogKW.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.requestFocus();
    }



    private void initializePlayer() {

        // Called once, from loadChans. The hint toast appears only when not in full screen.
        mPlayerView.setVisibility(View.VISIBLE);

        if (mPlayer == null) {
            resetPlayer();
        }

        if (mChannel != null) {
            play(mChannel);
            loadChannelDetails();
            if (!fullscreen) {
                showToastLong("Para pantalla completa, haga click en el canal");
            }
        }
    }

    private void resetPlayer() {
        mPlayer = new ExoPlayer.Builder(this).build();
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Any state, buffering included, reveals contentView2.
                contentView2.setVisibility(View.VISIBLE);
                try {
                    // READY hides the loading view and resets the retry count; idle, buffering and
                    // ended states show it again.
                    if (state == Player.STATE_READY) {
                        // video is playing
                        playerLoadingView.setVisibility(View.GONE);
                        // reset retries
                        errorRetries = 0;
                    } else if (playerLoadingView.getVisibility() != View.VISIBLE) {
                        playerLoadingView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                // Each error discards the player. play then builds a fresh one, because
                // releasePlayer left mPlayer null. The count only grows while no READY state comes
                // between errors.
                if (!ChansActivity.this.isFinishing()) {
                    Log.e("TVmia", "onPlayerError: " + e.getMessage());
                    mPlayer.stop();
                    errorRetries++;
                    releasePlayer();
                    // Equality with 3 is enough, because the count is reset here and at READY.
                    if (errorRetries == MAX_ERROR_RETRIES) {
                        errorRetries = 0;
                        mPlayerView.setVisibility(View.GONE);
                        playerLoadingView.setVisibility(View.GONE);
                        nostreamingView.setVisibility(View.VISIBLE);
                    } else {
                        play(mChannel);
                    }
                }
            }
        });
    }

    private void play(Channel channel) {
        // The loading view stays up until the listener sees STATE_READY.
        playerLoadingView.setVisibility(View.VISIBLE);
        mPlayerView.setVisibility(View.VISIBLE);
        nostreamingView.setVisibility(View.GONE);
        if (mPlayer == null) {
            resetPlayer();
        }
        mChannel = channel;
        if (channel != null) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(channel.getUrl()));
            mPlayer.setMediaItem(mediaItem);
            mPlayerView.setPlayer(mPlayer);
            // No on-screen controls; channel changes and full screen come only from list clicks
            // and the key handler.
            mPlayerView.setUseController(false);
            mPlayer.setPlayWhenReady(true);
            mPlayer.prepare();
            // Every play, error retries included, restarts the two-hour countdown.
            initKeepWatching();
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Nulling the field makes a second call do nothing and makes the next play build a new
            // player.
            mPlayer = null;
        }
    }



    /**
     * Sends sessionLog after appending a closing entry for the current channel. whichAct 0
     * finishes the activity on a successful response or a network failure. whichAct 1 keeps it
     * open, marks the session closed on an OK retval and shows the still-watching dialog when
     * bKWTimeout is set.
     */
    protected void closeSession(int whichAct) throws JSONException {

        // closingSessActive blocks overlapping closes. With whichAct 0 it is cleared only by an
        // unsuccessful response, so later calls do nothing once a close has gone through.
        if (!sessionUid.equals("0") && !closingSessActive) {

            closingSessActive = true;

            if (mChannel != null) {
                // The closing entry has the same "@id$time" form as a channel switch.
                this.addSess("@" + mChannel.getId() + "$" + dtf.print(new DateTime(DateTimeZone.UTC)));
            }

            JSONObject jsonBody = new JSONObject();

            jsonBody.put("accToken", UserManager.getInstance(this).getAccessToken());
            jsonBody.put("sessUid", sessionUid);
            // The whole log goes in one string, and it is cleared only after an OK close.
            jsonBody.put("closeSess", sessionLog);

            String requestBody = jsonBody.toString();

            Call<Retval> call = ApiClient.getServiceClient().closeSession(requestBody);

            call.enqueue(new Callback<Retval>() {

                @Override
                public void onResponse(@NonNull Call<Retval> call, @NonNull Response<Retval> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        if (whichAct == 0) {
                            ChansActivity.this.finish();
                        } else {
                            // An OK retval sets sessionUid to "0", so later closeSession calls
                            // return at once until openSession stores a new id.
                            if (response.body().getRetval().equals(OK_STATUS)) {
                                sessionUid = "0";
                                sessionLog = "";
                            }
                            if (bKWTimeout) {
                                checkKeepOnWatching();
                            }
                            closingSessActive = false;
                        }
                    } else {
                        // An unsuccessful response shows an error and does not finish the
                        // activity; a later close sends the request again.
                        closingSessActive = false;
                        ErrorManager.showNohtmlError(ChansActivity.this, getString(R.string.service_unavailable));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Retval> call, @NonNull Throwable t) {
                    // A network failure still finishes a whichAct 0 close; whichAct 1 goes on to
                    // the dialog.
                    if (whichAct == 0) {
                        ChansActivity.this.finish();
                    } else {
                        if (bKWTimeout) {
                            checkKeepOnWatching();
                        }
                        closingSessActive = false;
                    }
                }
            });
        }
    }

    // open session
    protected void openSession() throws JSONException {

        // Asks for a new session for the stored category and country. An OK opstatus stores the
        // new id and restarts the log; any other outcome finishes the activity.
        JSONObject jsonBody = new JSONObject();

        jsonBody.put("accToken", UserManager.getInstance(this).getAccessToken());

        jsonBody.put("catCode", ApplicationSettingsManager.getInstance(this).getCategoryId());

        jsonBody.put("cntrIsoCode", ApplicationSettingsManager.getInstance(this).getCountryCode());

        String requestBody = jsonBody.toString();

        Call<ResponseChannels> call = ApiClient.getServiceClient().openSession(requestBody);

        call.enqueue(new Callback<ResponseChannels>() {

            @Override
            public void onResponse(@NonNull Call<ResponseChannels> call, @NonNull Response<ResponseChannels> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getOpstatus().equals(OK_STATUS)) {
                        sessionUid = response.body().getSessUid();
                        sessionLog = "";
                        // No "@" prefix, because a fresh log starts the same way as the one in
                        // loadChans.
                        ChansActivity.this.addSess(mChannel.getId() + "$" + dtf.print(new DateTime(DateTimeZone.UTC)));
                    } else {
                        // A refused reopen stops the stream before finishing, since the timeout
                        // close left the player running.
                        releasePlayer();
                        ChansActivity.this.finish();
                    }
                } else {
                    ChansActivity.this.finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseChannels> call, @NonNull Throwable t) {
                ChansActivity.this.finish();
            }
        });
    }

    public void loadChannelDetails() {

        // Updates the info panel with the current channel's picture and name; nothing changes
        // while mChannel is null.
        if (mChannel != null) {

            Tools.displayImageOriginalWithUrl(this, findViewById(R.id.chanImg), mChannel.getPicture());

            ((TextView) findViewById(R.id.chanName)).setText(mChannel.getName());
        }
    }

    public void showToastLong(String pMsg) {
        // Cancelling first keeps at most one of these toasts on screen.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getApplicationContext(), pMsg, Toast.LENGTH_LONG);
        // Top end corner, offset 200 px across and 100 px down.
        toast.setGravity(Gravity.TOP | Gravity.END, 200, 100);
        toast.show();
    }

    // Handles the keyUp event
    // returns true if the event is consumed.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    // Handles key events on release; every key event is consumed.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Presses and any other non-release actions are consumed without handling, so each action
        // below runs once, on key release.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }

        if (mAdapter != null) {
            // The first key release ends the adapter's startup mode.
            mAdapter.setIsStartup(false);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // In full screen, Back only restores the layout; a second Back closes the session.
            if (fullscreen) {
                exitFullScreen();
                fullscreen = false;
            } else {
                Log.i("TVmia", "BACK BUTTON, SESSUID: " + sessionUid + ", CLOSINGSESSACTIVE: " + closingSessActive);
                finishAct();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
            // The click runs the same path as a touch: highlight, log entry and playback. If the
            // row is not laid out yet, the holder is null and the adapter clicks the row once it is
            // attached.
            if (currPosition > 0) {
                prevPosition = currPosition;
                currPosition--;
                mAdapter.setPositions(currPosition);
                recyclerView.smoothScrollToPosition(currPosition);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(currPosition);
                if (holder != null) holder.itemView.performClick();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // Stops at the last row: with 5 channels, DOWN on row 4 does nothing. KEYCODE_UNKNOWN
            // moves down too.
            if (currPosition < chans.size() - 1) {
                prevPosition = currPosition;
                currPosition++;
                mAdapter.setPositions(currPosition);
                recyclerView.smoothScrollToPosition(currPosition);
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(currPosition);
                if (holder != null) holder.itemView.performClick();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Enter only enters full screen; Back is the way out.
            if (!fullscreen) {
                enterFullScreen();
                fullscreen = true;
            }
            return true;
        } else {
            // Every other key is swallowed with no effect.
            return true;
        }
    }

    private void finishAct() {
        try {
            // whichAct 0 leaves finishing to the request callback; when sessionUid is "0" or a
            // close is already under way, nothing is sent.
            closeSession(0);
        } catch (JSONException e) {
            logError(e.getMessage());
        }
    }


    private void logError(String pMessage) {
        Log.e("JSON EXCEPTION ERROR", pMessage);
    }
}

/*
 * Exercises browsing and watching: categories per country, opening a category's channels, category
 * refusals, switching channels, full screen, stream failure, closing the session, and the
 * still-watching prompt after two idle hours. Each flow starts with signIn and CatsActivity, waits
 * for the grid, then follows into ChansActivity. The test server records each closed session's log
 * under its uid in closedSessions. The tests match those logs against expected entry sequences, or
 * count them to see that a session was closed.
 */
package com.mycompany.wowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.wowtv.manager.ApplicationSettingsManager;
import com.mycompany.wowtv.network.ApiClient;
import com.mycompany.wowtv.ui.activity.CatsActivity;
import com.mycompany.wowtv.ui.activity.ChansActivity;
import com.mycompany.wowtv.ui.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WatchTest extends AppHost {

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Only rows the RecyclerView has laid out have a holder, so callers wait for children first.
     */
    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean pictureShown(View view, int id) {
        // A drawable appears only after Tools has loaded and posted the picture, because Tools
        // clears the view first.
        return ((ImageView) view.findViewById(id)).getDrawable() != null;
    }

    /**
     * Stores the login directly, then waits until the grid has at least one row.
     */
    private static CatsActivity categories(String user, String password, String country) throws Exception {
        signIn(user, password, country);
        CatsActivity cats = start(CatsActivity.class);
        waitFor(() -> list(cats) != null && list(cats).getChildCount() > 0);
        return cats;
    }

    /** Opens the Spanish news category, whose first channel plays. */
    private static ChansActivity watchNews() throws Exception {
        CatsActivity cats = categories("maria.garcia", "secreto1", "ES");
        row(cats, 0).performClick();
        ChansActivity chans = next(cats, ChansActivity.class);
        // Waits until the first channel has stopped loading.
        waitFor(() -> !shown(chans.findViewById(R.id.playerLoading_view)));
        return chans;
    }

    private static boolean highlighted(ChansActivity chans, int position) {
        // The selected row is recognised by its background's drawable resource.
        return shadowOf(row(chans, position).getBackground()).getCreatedFromResId() == R.drawable.ic_row_selected;
    }

    private void assertSessionLog(String uid, String regex) {
        // Closing is asynchronous, so the log is awaited by uid, and a failed match prints the
        // log.
        waitFor(() -> server.closedSessions.containsKey(uid));
        String log = server.closedSessions.get(uid);
        assertTrue(log, log.matches(regex));
    }

    @Test
    public void browseCategoriesByCountry() throws Exception {
        CatsActivity cats = categories("maria.garcia", "secreto1", "ES");
        // The grid has five columns. Spain gets three categories and the US gets one, each with
        // the server's names.
        assertEquals(5, ((GridLayoutManager) list(cats).getLayoutManager()).getSpanCount());
        assertEquals(3, list(cats).getChildCount());
        assertEquals("Noticias", text(row(cats, 0), R.id.name));
        assertEquals("Infantil", text(row(cats, 2), R.id.name));
        // Pictures arrive asynchronously through Tools, so the test waits for them.
        waitFor(() -> pictureShown(row(cats, 0), R.id.image) && pictureShown(row(cats, 2), R.id.image));

        // Signing in again with another account and country replaces the kept login for the new
        // screen.
        CatsActivity elsewhere = categories("john.smith", "password2", "US");
        assertEquals(1, list(elsewhere).getChildCount());
        assertEquals("News", text(row(elsewhere, 0), R.id.name));
    }

    @Test
    public void clickOrEnterOnACategoryOpensItsChannels() throws Exception {
        CatsActivity cats = categories("maria.garcia", "secreto1", "ES");
        // Outside touch mode the first row has focus, so ENTER opens the first category.
        key(cats, KeyEvent.KEYCODE_ENTER);
        ChansActivity chans = next(cats, ChansActivity.class);
        assertEquals("Noticias", text(chans.getWindow().getDecorView(), R.id.cntrName));

        // A click on the same row opens its channels as well.
        row(cats, 0).performClick();
        next(cats, ChansActivity.class);
    }

    @Test
    public void keysBeforeTheCategoriesArriveOpenNothing() throws Exception {
        signIn("maria.garcia", "secreto1", "ES");
        // With the server gone the categories fail, and dialogMessage waits for that error so that
        // the keys come after it.
        server.stop();
        CatsActivity cats = start(CatsActivity.class);
        dialogMessage();
        // With no rows loaded, DOWN and ENTER have nothing to open.
        key(cats, KeyEvent.KEYCODE_DPAD_DOWN);
        key(cats, KeyEvent.KEYCODE_ENTER);
        assertNull(shadowOf(cats).peekNextStartedActivity());
    }

    @Test
    public void categoryRefusals() throws Exception {
        CatsActivity cats = categories("maria.garcia", "secreto1", "ES");
        // The second category is refused because the package does not include it.
        row(cats, 1).performClick();
        assertTrue(dialogMessage().contains("Su paquete no incluye esta categoría\nContacte"));

        row(cats, 2).performClick();
        // The earlier dialog is still the latest, so the wait repeats until the new message
        // replaces it.
        waitFor(() -> dialogMessage().equals(cats.getString(R.string.service_unavailable)));
        assertTrue(shadowOf(cats).peekNextStartedActivity() == null);

        // Dropping the token sends the next click back to the splash and ends this screen.
        ApiClient.getServiceClient().logout("{\"accToken\":\"token-maria.garcia\"}").execute();
        row(cats, 0).performClick();
        next(cats, SplashActivity.class);
        assertTrue(cats.isFinishing());
    }

    @Test
    public void watchSwitchChannelsAndCloseTheSession() throws Exception {
        ChansActivity chans = watchNews();
        View screen = chans.getWindow().getDecorView();
        assertEquals("Noticias", text(screen, R.id.cntrName));
        assertEquals("Noticias 24", text(screen, R.id.chanName));
        // There are three channels, and the third has no working stream.
        assertEquals(3, list(chans).getAdapter().getItemCount());
        assertEquals("Canal Sin Señal", text(row(chans, 2), R.id.name));
        waitFor(() -> pictureShown(row(chans, 2), R.id.image) && pictureShown(screen, R.id.chanImg));
        // The row of the playing channel is highlighted.
        assertTrue(highlighted(chans, 0));

        // A click switches the channel and its title at once; the stream load is awaited before
        // switching back.
        row(chans, 1).performClick();
        assertEquals("Canal Actualidad", text(screen, R.id.chanName));
        waitFor(() -> !shown(chans.findViewById(R.id.playerLoading_view)));
        row(chans, 0).performClick();
        assertTrue(highlighted(chans, 0));
        assertFalse(highlighted(chans, 1));
        // DOWN then UP moves to row 1 and back, so afterwards only row 0 stays highlighted.
        key(chans, KeyEvent.KEYCODE_DPAD_DOWN);
        key(chans, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Noticias 24", text(screen, R.id.chanName));
        assertTrue(highlighted(chans, 0));
        assertFalse(highlighted(chans, 1) || highlighted(chans, 2));

        // The uid of this viewing session, read before BACK closes it.
        String uid = ApplicationSettingsManager.getInstance(chans).getSelectedCategory().getSelectedCatChans().getSessUid();
        key(chans, KeyEvent.KEYCODE_BACK);
        // Expects six '@'-joined entries, each a code followed by 14 digits. The codes follow the
        // plays of rows 0, 1, 0, 1 and 0, and a sixth entry repeats the first code.
        assertSessionLog(uid, "101\\$\\d{14}@102\\$\\d{14}@101\\$\\d{14}@102\\$\\d{14}@101\\$\\d{14}@101\\$\\d{14}");
        waitFor(chans::isFinishing);
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        ChansActivity chans = watchNews();
        int[] panels = {R.id.chansCont, R.id.chansInf, R.id.countryName, R.id.emptySpace};
        View player = chans.findViewById(R.id.playerCont);
        // ENTER makes the player full screen: the side panels are hidden and the player's weight
        // rises to 1.
        key(chans, KeyEvent.KEYCODE_ENTER);
        for (int panel : panels) assertFalse(shown(chans.findViewById(panel)));
        assertEquals(1.0f, ((LinearLayout.LayoutParams) player.getLayoutParams()).weight, 0);

        // BACK first leaves full screen, restoring the panels and the 0.55 weight, instead of
        // closing the screen.
        key(chans, KeyEvent.KEYCODE_BACK);
        for (int panel : panels) assertTrue(shown(chans.findViewById(panel)));
        assertEquals(0.55f, ((LinearLayout.LayoutParams) player.getLayoutParams()).weight, 0);
        assertFalse(chans.isFinishing());
    }

    @Test
    public void failingStreamIsRetriedThenShowsNoStream() throws Exception {
        ChansActivity chans = watchNews();
        // Two DOWN presses reach row 2, the channel without a stream.
        key(chans, KeyEvent.KEYCODE_DPAD_DOWN);
        key(chans, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Canal Sin Señal", text(chans.getWindow().getDecorView(), R.id.chanName));
        // After its retries, the no-stream view replaces both the video and the spinner.
        waitFor(() -> shown(chans.findViewById(R.id.nostreaming_view)));
        assertFalse(shown(chans.findViewById(R.id.video_view)));
        assertFalse(shown(chans.findViewById(R.id.playerLoading_view)));

        // the same failing channel again gets its three tries, not endless ones
        row(chans, 2).performClick();
        // Picking the channel again hides the no-stream view at once while it tries again.
        assertFalse(shown(chans.findViewById(R.id.nostreaming_view)));
        waitFor(() -> shown(chans.findViewById(R.id.nostreaming_view)));
    }

    @Test
    public void closeRefusedByAnHttpErrorIsSentAgainOnBack() throws Exception {
        ChansActivity chans = watchNews();
        // Redirects the app's calls to a server that answers 500.
        HttpServer failing = failingServer();
        key(chans, KeyEvent.KEYCODE_BACK);
        // The refused close keeps the screen open and reports the error.
        assertEquals(chans.getString(R.string.service_unavailable), dialogMessage());
        assertFalse(chans.isFinishing());

        failing.stop(0);
        // Back on the working server, a second BACK sends the close again and the screen finishes.
        pointAt(server.getPort());
        key(chans, KeyEvent.KEYCODE_BACK);
        waitFor(chans::isFinishing);
    }

    private static AlertDialog stillWatching(ChansActivity chans) {
        // The stand-in's one-second stream plays to its end before the clock jumps two hours.
        waitFor(() -> shown(chans.findViewById(R.id.playerLoading_view)));
        // Two idle hours on the looper clock bring up the prompt.
        idleFor(Duration.ofHours(2));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chans.getString(R.string.is_watching_msg), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void stillWatchingYesOpensANewSession() throws Exception {
        ChansActivity chans = watchNews();
        List<String> before = new ArrayList<>(server.closedSessions.keySet());
        // The negative button closes the current session at once, so one more log appears.
        stillWatching(chans).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(before.size() + 1, server.closedSessions.size());
        // Thirty seconds without leaving show that a new session was opened rather than the screen
        // ending.
        idleFor(Duration.ofSeconds(30));
        assertFalse(chans.isFinishing());

        key(chans, KeyEvent.KEYCODE_BACK);
        // BACK closes the second session, adding a second new log.
        waitFor(() -> server.closedSessions.size() == before.size() + 2);
        // each log, the first and the one after "SI", starts with the channel playing
        assertEquals(2, server.closedSessions.values().stream().filter(log -> log.matches("101\\$\\d{14}@101\\$\\d{14}")).count());
        waitFor(chans::isFinishing);
    }

    @Test
    public void stillWatchingNoOrNoAnswerLeaves() throws Exception {
        ChansActivity chans = watchNews();
        // The positive button leaves the screen.
        stillWatching(chans).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chans::isFinishing);

        ChansActivity silent = watchNews();
        AlertDialog dialog = stillWatching(silent);
        // Left unanswered for twenty seconds, the prompt closes itself and the screen finishes.
        idleFor(Duration.ofSeconds(20));
        assertFalse(dialog.isShowing());
        assertTrue(silent.isFinishing());
    }
}

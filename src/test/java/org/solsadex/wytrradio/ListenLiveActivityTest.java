/*
 * Robolectric tests that drive ListenLiveActivity through button clicks and menu choices. They
 * check the play/stop drawable, the started and stopped MusicService intents, the buffering and
 * countdown views, toasts, dialogs and the schedule list. Time moves only when a test idles the
 * main looper, which lets a five-minute timer run instantly. The start and stop helpers consume
 * the shadow activity's queues, so tests drain the stopped queue right before an action to count
 * only the stops that action caused.
 */
package org.solsadex.wytrradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListenLiveActivityTest {
    /**
     * Kept so a test can drive pause, stop and destroy itself.
     */
    private ActivityController<ListenLiveActivity> controller;
    private ListenLiveActivity activity;
    private View playButton;
    private TextView countdown;

    /**
     * Runs before each test. setup() takes the activity through create, start and resume. The last
     * test also calls it directly to build a second activity.
     */
    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(ListenLiveActivity.class).setup();
        activity = controller.get();
        playButton = activity.findViewById(R.id.playButton);
        countdown = activity.findViewById(R.id.countdownTimerTextView);
    }

    /**
     * Returns the resource id the background drawable was inflated from, so it can be compared
     * with R.drawable.play or R.drawable.stop.
     */
    private int shownButton() {
        return shadowOf(playButton.getBackground()).getCreatedFromResId();
    }

    /**
     * getNextStartedService removes one entry, so each call looks at the next queued start; an
     * empty queue gives false.
     */
    private boolean musicServiceStarted() {
        Intent started = shadowOf(activity).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(MusicService.class.getName());
    }

    /**
     * Drains the whole stopped-service queue and returns true if any entry targeted MusicService.
     */
    private boolean musicServiceStopped() {
        boolean stopped = false;
        for (Intent intent; (intent = shadowOf(activity).getNextStoppedService()) != null; ) {
            stopped |= intent.getComponent().getClassName().equals(MusicService.class.getName());
        }
        return stopped;
    }

    /**
     * A fresh menu is inflated through the activity's own onCreateOptionsMenu, so the ids come
     * from R.menu.listen_live, and the item is then dispatched as a tap would be.
     */
    private void choose(int menuItemId) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(menuItemId));
    }

    /**
     * Advances the main looper's clock by duration and runs every task that comes due in that
     * window.
     */
    private void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void playStartsTheStreamShowsBufferingAndTappingAgainStops() {
        assertEquals("Listen Live", activity.getTitle().toString());
        assertEquals(R.drawable.play, shownButton());

        playButton.performClick();
        // peek leaves the intent queued for musicServiceStarted, and the same intent later builds
        // the service.
        Intent started = shadowOf(activity).peekNextStartedService();
        assertTrue(musicServiceStarted());
        assertEquals(R.drawable.stop, shownButton());

        // This must be registered before startCommand, when setDataSource looks the URL up. The
        // second argument is a 2000 ms preparation delay, so the async prepare finishes two
        // seconds of looper time later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getString(R.string.stream_url)),
                new ShadowMediaPlayer.MediaInfo(-1, 2000));
        // startCommand(0, 1) calls onStartCommand with flags 0 and startId 1, which broadcasts
        // buffering "1" and begins preparing.
        ServiceController<MusicService> service =
                Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        // At 1 s of the 2 s delay the player is still preparing; the next second fires onPrepared,
        // whose "0" broadcast must hide the view.
        idleFor(Duration.ofSeconds(1));
        View buffering = activity.findViewById(R.id.bufferingTextView);
        assertEquals(View.VISIBLE, buffering.getVisibility());
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, buffering.getVisibility());

        // Clears earlier stops so only the tap below counts.
        musicServiceStopped();
        playButton.performClick();
        assertTrue(musicServiceStopped());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(R.drawable.play, shownButton());
        // Destroying the service runs onDestroy, which releases its MediaPlayer.
        service.destroy();
    }

    @Test
    public void offlineShowsTheDialogStartsNothingAndTheNextTapTriesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is marked available but not connected; the test expects the play tap
        // to treat this as offline.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));

        playButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Not Connected...", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(R.drawable.play, shownButton());

        playButton.performClick();
        // A new dialog instance shows the second tap checked the connection again instead of doing
        // nothing.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedService());

        // Choosing the sleep timer while offline must also start nothing and leave the countdown
        // hidden.
        choose(R.id.action_sleep_timer);
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(R.drawable.play, shownButton());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void sleepTimerStartsPlaybackAndStopsItWhenItRunsOut() {
        choose(R.id.action_sleep_timer);
        assertTrue(musicServiceStarted());
        assertEquals(R.drawable.stop, shownButton());
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // After 1 s of a five-minute countdown, 300 s − 1 s = 299 s, which is 4 min 59 s.
        assertEquals("Sleeping in 4m:59s", countdown.getText().toString());

        musicServiceStopped();
        // Five more minutes brings the total to 5 min 1 s, past the countdown's end.
        idleFor(Duration.ofMinutes(5));
        assertEquals("Thanks for listening", ShadowToast.getTextOfLatestToast());
        assertTrue(musicServiceStopped());
        assertEquals(R.drawable.play, shownButton());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void choosingSleepTimerAgainCancelsItAndStops() {
        choose(R.id.action_sleep_timer);
        // Drains the stop queue so only the cancelling choice's stop is counted.
        musicServiceStopped();
        choose(R.id.action_sleep_timer);
        assertEquals("Sleep timer has been canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(musicServiceStopped());
        assertEquals(R.drawable.play, shownButton());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void tappingStopAfterTheSleepTimerStartedPlaybackStopsIt() {
        choose(R.id.action_sleep_timer);
        assertTrue(musicServiceStarted());
        playButton.performClick();
        assertTrue(musicServiceStopped());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(R.drawable.play, shownButton());
    }

    @Test
    public void leavingTheScreenCancelsTheSleepTimerAndTheStreamPlaysOnUntilStopped() {
        choose(R.id.action_sleep_timer);
        // After teardown, five idle minutes must produce no toast, so the timer must not outlive
        // the activity.
        controller.pause().stop().destroy();
        idleFor(Duration.ofMinutes(5));
        assertNull(ShadowToast.getLatestToast());

        // The fresh activity must still show stop, so the playing state has to come from outside
        // the destroyed instance.
        startApp();
        assertEquals(R.drawable.stop, shownButton());
        playButton.performClick();
        assertEquals(R.drawable.play, shownButton());
    }

    private View scheduleRow(ScheduleActivity schedule, int position, int viewId) {
        // Passing a null convertView makes the adapter build a fresh row on each call.
        return schedule.getListAdapter().getView(position, null, schedule.getListView()).findViewById(viewId);
    }

    @Test
    public void scheduleMenuOpensTheScheduleWithSectionsAndShowsInOrder() {
        choose(R.id.action_schedule);
        // ScheduleActivity is launched from the very intent that the menu choice queued.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Schedule", schedule.getTitle().toString());
        // Row 0 is the first section; its title is expected upper-cased.
        assertEquals("MONDAY - FRIDAY", ((TextView) scheduleRow(schedule, 0, R.id.titleTextView)).getText().toString());
        assertEquals("6:00 AM", ((TextView) scheduleRow(schedule, 1, R.id.titleTextView)).getText().toString());
        assertEquals("Morning Praise", ((TextView) scheduleRow(schedule, 1, R.id.detailTextView)).getText().toString());
        assertEquals(R.drawable.music_note_thumbnail,
                shadowOf(((ImageView) scheduleRow(schedule, 1, R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.podium_thumbnail,
                shadowOf(((ImageView) scheduleRow(schedule, 2, R.id.imageView)).getDrawable()).getCreatedFromResId());
        // Row 3's image is expected to be a BitmapDrawable with no bitmap, unlike the thumbnails
        // in rows 1 and 2.
        assertNull(((BitmapDrawable) ((ImageView) scheduleRow(schedule, 3, R.id.imageView)).getDrawable()).getBitmap());
        assertEquals("SATURDAY", ((TextView) scheduleRow(schedule, 5, R.id.titleTextView)).getText().toString());
        // Eleven rows in total, counting section headers and show items together.
        assertEquals(11, schedule.getListAdapter().getCount());
    }
}

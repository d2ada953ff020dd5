/*
 * Hosts the live-listening screen by putting a ListenLiveFragment into the container on first
 * creation. The options menu sends the sleep-timer item to the fragment in that container and
 * opens ScheduleActivity for the schedule item.
 */
package org.solsadex.wytrradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher activity: shows ListenLiveFragment, and its menu holds the sleep timer and the
 * schedule.
 */
public class ListenLiveActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_live);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ListenLiveFragment.newInstance(1))
                    .commit();
        }
    }

    // Section numbers start at 1.
    public void onSectionAttached(int number) {
        // A 1-based number maps to array index number - 1, so 1 gives index 0; 0 or a number past
        // the array's length throws.
        setTitle(getResources().getStringArray(R.array.section_titles)[number - 1]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.listen_live, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast assumes the container holds the ListenLiveFragment added or restored in
        // onCreate.
        if (item.getItemId() == R.id.action_sleep_timer) {
            ((ListenLiveFragment) getSupportFragmentManager().findFragmentById(R.id.container))
                    .toggleSleepCountdown();
            return true;
        }
        if (item.getItemId() == R.id.action_schedule) {
            startActivity(new Intent(this, ScheduleActivity.class));
            return true;
        }
        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

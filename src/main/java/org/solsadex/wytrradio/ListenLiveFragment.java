/*
 * Shows the live-stream screen: a play/stop button that starts or stops MusicService, a buffering
 * label driven by broadcasts, and a five-minute sleep countdown that stops playback when it ends.
 * A click first stops any running service, then either calls playAudio, which checks connectivity
 * and starts the service only when online, or stops playback. The static flags boolMusicPlaying
 * and isOnline carry the playing state and the last connectivity result between calls and across
 * fragment instances. While the fragment is resumed, a receiver shows or hides the buffering label
 * from each broadcast's "buffering" extra. The SleepTimer inner class updates the countdown label
 * each second and, on finish or cancel, returns the button, flag and timer field to the idle
 * state.
 */
package org.solsadex.wytrradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class ListenLiveFragment extends Fragment {
    /**
     * Rebuilt on each play-button click; stopPlayingService stops whatever service it names, and
     * playAudio reuses it if it exists.
     */
    private Intent serviceIntent;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so the last result of checkConnectivity is shared by all instances; it is only
     * refreshed inside playAudio.
     */
    private static boolean isOnline;
    // determines if the audio is currently playing for the play button
    private static boolean boolMusicPlaying = false;
    private TextView _bufferingTextView;
    private TextView _countdownTimerTextView;
    private ImageButton _playButton;
    /**
     * Keeps onResume and onPause from registering or unregistering the buffer receiver twice.
     */
    boolean mBufferBroadcastIsRegistered;
    /**
     * Null whenever no countdown is running; toggleSleepCountdown relies on this to choose between
     * starting and cancelling.
     */
    private SleepTimer sleepTimer;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ListenLiveFragment newInstance(int sectionNumber) {
        ListenLiveFragment fragment = new ListenLiveFragment();
        Bundle args = new Bundle();
        // onAttach reads this argument back, so the fragment must be created through this method.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ListenLiveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen_live, container, false);

        // Hide the countdown timer by default
        _countdownTimerTextView = rootView.findViewById(R.id.countdownTimerTextView);
        _countdownTimerTextView.setVisibility(View.GONE);

        _bufferingTextView = rootView.findViewById(R.id.bufferingTextView);
        _bufferingTextView.setVisibility(View.GONE);

        // find the play button
        _playButton = rootView.findViewById(R.id.playButton);
        // Stop icon while the shared flag says playing, play icon otherwise.
        if (boolMusicPlaying) {
            _playButton.setBackgroundResource(R.drawable.stop);
        }
        else {
            _playButton.setBackgroundResource(R.drawable.play);
        }

        _playButton.setOnClickListener(
                // listen for a click
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //close any existing services
                        serviceIntent = new Intent(getActivity(), MusicService.class);
                        // Any running service is stopped before either branch, so a start click
                        // begins from a stopped service.
                        getActivity().stopService(serviceIntent);
                        serviceIntent.putExtra("sentAudioLink", "");
                        // if no audio is already playing, start playing music
                        if (!boolMusicPlaying) {
                            _playButton.setBackgroundResource(R.drawable.stop);
                            playAudio();
                        }
                        // otherwise, stop playing music
                        else {
                            stopPlayingService();
                            _playButton.setBackgroundResource(R.drawable.play);
                        }
                        // keep track of whether or not music is playing; offline, nothing plays
                        boolMusicPlaying = !boolMusicPlaying && isOnline;
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to ListenLiveActivity and passes it the section number stored by
        // newInstance; a different host or missing arguments would throw here.
        super.onAttach(activity);
        ((ListenLiveActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Registered only between onResume and onPause, so buffer updates reach the label only while
     * the fragment is resumed.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent bufferIntent) {
            showBufferingState(bufferIntent);
        }

    };

    private void showBufferingState(Intent bufferIntent) {

        String bufferValue = bufferIntent.getStringExtra("buffering");
        // The extra must be a decimal string; parseInt throws on null or non-numeric text. Values
        // other than 0 and 1 leave the label as it is.
        int bufferIntValue = Integer.parseInt(bufferValue);
        switch (bufferIntValue) {
            case 0:
                //Audio has started playing
                _bufferingTextView.setVisibility(View.GONE);
                break;
            case 1:
                //Audio is currently buffering
                _bufferingTextView.setVisibility(View.VISIBLE);
                break;
        }//End of switch

    }// End of showBufferingState(...)

    private void checkConnectivity() {

       /* Get the status of network availability and update the boolean
        * isOnline accordingly.
        */

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null on devices without mobile hardware, hence the two branches below.
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileNetwork != null) {
          /* the device has a mobile network, so check both the mobile
           * and the Wi-Fi connection
           */

            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()
                    || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                isOnline = true;
            }
            else {
                isOnline = false;
            }
        }

        else {
            // no mobile network on this device, so only Wi-Fi can be connected
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                isOnline = true;
            }
            else {
                isOnline = false;
            }
        }

    }// End of checkConnectivity(...)

    @Override
    public void onPause() {
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A timer left running would finish after the activity is gone; the stream plays on.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (!mBufferBroadcastIsRegistered) {
            // Only intents with this exact action reach showBufferingState.
            getActivity().registerReceiver(broadcastBufferReceiver,
                    new IntentFilter(
                            "com.glowingpigs.tutorialstreamaudiopart1b.broadcastbuffer"));
            mBufferBroadcastIsRegistered = true;
        }
        super.onResume();
    }

    private void stopPlayingService() {
        try {
            // Null before any click or play, in which case there is nothing to stop; any exception
            // is printed so callers still finish resetting the UI.
            if (serviceIntent != null) {
                getActivity().stopService(serviceIntent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    } // End of stopPlayingService(...)

    private void playAudio() {
        // Refreshes isOnline first; callers read isOnline afterwards to set the playing flag.
        checkConnectivity();
        if(isOnline) {
            stopPlayingService();
            //Initialise instance of intent
            if (serviceIntent == null) {
                serviceIntent = new Intent(getActivity(), MusicService.class);
            }
            //Declare the audioLink to be sent that is already defined, to the MusicService class
            serviceIntent.putExtra("sentAudioLink", "sentAudioLink");
            try {
                //Start instance of the streaming service
                getActivity().startService(serviceIntent);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Shows the exception class and message so a failed start is visible to the user.
                Toast.makeText(getActivity().getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG ).show();
            }
        }

        else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Network Not Connected...");
            alertDialog.setMessage("Please connect to a network and try again");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            alertDialog.setIcon(R.drawable.ic_launcher);
            // The click handler or startSleepCountdown has already switched the icon to stop, so
            // it is set back to play here.
            _playButton.setBackgroundResource(R.drawable.play);
            alertDialog.show();
        }

    } // End of playAudio(...)

    public void toggleSleepCountdown() {
        if (sleepTimer == null) {
            startSleepCountdown();
        }
        else {
            // Cancelling also stops playback and resets the button, not just the countdown.
            sleepTimer.cancelSleepTimer();
        }
    }

    private void startSleepCountdown(){
        // Starting the sleep timer also starts playback if nothing is playing; offline, neither starts.
        if(!boolMusicPlaying){
            _playButton.setBackgroundResource(R.drawable.stop);
            playAudio();
            // playAudio has just refreshed isOnline, so the flag is true only if the service was
            // started.
            boolMusicPlaying = isOnline;
            if (!isOnline) {
                return;
            }
        }
        // 5 * 60000 ms = 300000 ms, five minutes, with onTick about every 1000 ms.
        sleepTimer = new SleepTimer(5 * 60000, 1000);
        sleepTimer.start();
        _countdownTimerTextView.setVisibility(View.VISIBLE);
    }

    private class SleepTimer extends CountDownTimer {

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 185000 ms left gives 3 minutes and 185 - 180 = 5 seconds, shown as
            // "Sleeping in 3m:5s"; seconds are not zero-padded.
            _countdownTimerTextView.setText(String.format("Sleeping in %dm:%ds",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }

        @Override
        public void onFinish() {
            Toast.makeText(getActivity(), "Thanks for listening", Toast.LENGTH_SHORT).show();
            stopPlayingService();
            _playButton.setBackgroundResource(R.drawable.play);
            boolMusicPlaying = false;
            // Clearing the field lets the next toggleSleepCountdown start a fresh timer.
            sleepTimer = null;
            _countdownTimerTextView.setVisibility(View.GONE);
        }

        public void cancelSleepTimer(){
            Toast.makeText(getActivity(), "Sleep timer has been canceled", Toast.LENGTH_SHORT).show();
            stopPlayingService();
            _playButton.setBackgroundResource(R.drawable.play);
            boolMusicPlaying = false;
            sleepTimer = null;
            _countdownTimerTextView.setVisibility(View.GONE);
            // cancel() stops further onTick and onFinish calls; the same reset onFinish would do
            // has already run above.
            cancel();
        }
    }
}

package org.solsadex.wytrradio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the live stream at the string resource stream_url, and broadcasts "buffering" as "1"
 * while it prepares and "0" once it plays. Stopping the service stops and releases the player.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.setDataSource(getString(R.string.stream_url));
            // Sent before prepareAsync, so listeners always get "1" before the "0" from
            // onPrepared.
            sendBufferBroadcast("1");
            mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // If the system kills the service, it is not restarted until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Runs only after prepareAsync has finished, so the stream is ready to start here.
        player.start();
        sendBufferBroadcast("0");
    }

    private void sendBufferBroadcast(String bufferValue) {
        // Receivers only get this broadcast if their filter uses exactly this action string.
        Intent bufferIntent = new Intent("com.glowingpigs.tutorialstreamaudiopart1b.broadcastbuffer");
        bufferIntent.putExtra("buffering", bufferValue);
        sendBroadcast(bufferIntent);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // release() also stops playback, in whatever state the player is.
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

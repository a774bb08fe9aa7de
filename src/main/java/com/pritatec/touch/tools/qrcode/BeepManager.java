/*
 * Plays a short sound and a 200 ms vibration when a code is read. updatePrefs must run before
 * playBeepSoundAndVibrate for the sound to play: it builds the player only while the ringer is in
 * normal mode and releases it otherwise, and close releases it when the scanner stops. Every
 * public method is synchronized because they all read or replace the one shared player.
 */
package com.pritatec.touch.tools.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pritatec.touch.R;

import java.io.IOException;

/**
 * Beeps (unless the ringer is silent or on vibrate) and vibrates when a code is read.
 */
public final class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void updatePrefs() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes both count as no sound, but playBeepSoundAndVibrate
        // still vibrates in them.
        boolean playBeep = audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && mediaPlayer == null) {
            // The volume keys then adjust the music stream, the same stream the player plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer();
        } else if (!playBeep) {
            close();
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private MediaPlayer buildMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            player.prepare();
            return player;
        } catch (IOException | RuntimeException e) {
            // On any failure the half-built player is released and null is returned, so the
            // scanner only vibrates.
            player.release();
            return null;
        }
    }
}

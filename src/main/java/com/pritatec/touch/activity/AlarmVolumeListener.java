package com.pritatec.touch.activity;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pritatec.touch.R;

class AlarmVolumeListener implements SeekBar.OnSeekBarChangeListener {

    final ToolsViewActivity activity;
    private int lastVolume;
    private boolean applyChanges;

    AlarmVolumeListener(ToolsViewActivity toolsViewActivity) {
        activity = toolsViewActivity;
        applyChanges = true;
    }

    /**
     * While applyChanges is true, each change first records the stream volume, then applies the
     * bar's progress to it. A false flag swallows exactly one change and then re-arms itself.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (applyChanges) {
            lastVolume = activity.audioManager
                    .getStreamVolume(AudioManager.STREAM_ALARM);
            activity.adjustVolume(AudioManager.STREAM_ALARM,
                    seekBar.getProgress());
        } else
            applyChanges = true;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * If the drag left the stream volume unchanged, a tip is shown and clockSeekBar snaps back to
     * the real volume. The flag is cleared first so that setProgress is not applied as a new
     * volume.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int volume = activity.audioManager
                .getStreamVolume(AudioManager.STREAM_ALARM);
        if (volume == lastVolume) {
            Toast.makeText(activity,
                    R.string.sound_tip_text, Toast.LENGTH_SHORT).show();
            applyChanges = false;
            activity.clockSeekBar.setProgress(volume);
            // -1 matches no stream volume, so the tip repeats only after a later change records a
            // volume again.
            lastVolume = -1;
        }
    }
}

package com.pritatec.touch.activity;

import android.widget.SeekBar;
import android.widget.Toast;

import com.pritatec.touch.R;

class AlarmVolumeListener implements SeekBar.OnSeekBarChangeListener {

    final ToolsViewActivity activity;
    private int lastVolume;
    private boolean skipNextChange;

    AlarmVolumeListener(ToolsViewActivity localToolsViewActivity) {
        activity = localToolsViewActivity;
        skipNextChange = true;
    }

    /**
     * While skipNextChange is true, each change first records the stream volume, then applies the
     * bar's progress to it. A false flag swallows exactly one change and then re-arms itself.
     */
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt,
                                  boolean paramBoolean) {
        if (skipNextChange) {
            lastVolume = activity.audioManager
                    .getStreamVolume(4);
            activity.adjustVolume(4,
                    paramSeekBar.getProgress());
        } else
            skipNextChange = true;
    }

    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    /**
     * If the drag left the stream volume unchanged, a tip is shown and clockSeekBar snaps back to
     * the real volume. The flag is cleared first so that setProgress is not applied as a new
     * volume.
     */
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
        int i = activity.audioManager
                .getStreamVolume(4);
        if (i == lastVolume) {
            Toast.makeText(activity,
                    R.string.sound_tip_text, 0).show();
            skipNextChange = false;
            activity.clockSeekBar.setProgress(i);
            // -1 matches no stream volume, so the tip repeats only after a later change records a
            // volume again.
            lastVolume = -1;
        }
    }
}

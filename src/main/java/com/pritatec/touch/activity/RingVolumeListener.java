/*
 * Applies ring-volume slider moves to the ring stream through the activity's adjustVolume. It
 * notices when a finished drag left the volume unchanged; it then shows a tip, moves the slider
 * back to the real volume, and uses applyChanges so that the reset is not applied again.
 */
package com.pritatec.touch.activity;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.pritatec.touch.R;

class RingVolumeListener implements OnSeekBarChangeListener {
  private boolean applyChanges;
  /**
   * Holds the ring volume read just before the last applied change, or -1 after a reset.
   */
  private int lastVolume;

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // While applyChanges is true, slider moves are applied to the ring stream. A false value skips
    // exactly one change and then becomes true again.
    if (applyChanges)
    {
      lastVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
      activity.adjustVolume(AudioManager.STREAM_RING, seekBar.getProgress());
    }
    else
    {
      applyChanges = true;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    int volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_RING);
    // Equal values mean that the drag's adjustVolume calls left the stream where it was.
    if (volume == lastVolume)
    {
      Toast.makeText(activity, R.string.sound_tip_text, Toast.LENGTH_SHORT).show();
      applyChanges = false;
      // This programmatic change is the one that the false flag makes onProgressChanged skip.
      activity.ringSeekBar.setProgress(volume);
      // -1 matches no volume, so the tip waits until a new change records one.
      lastVolume = -1;
    }
  }

  RingVolumeListener(ToolsViewActivity toolsViewActivity)
  {
    activity = toolsViewActivity;
    applyChanges = true;
  }

  final ToolsViewActivity activity;
}

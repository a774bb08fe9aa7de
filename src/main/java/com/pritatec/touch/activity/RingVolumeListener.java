package com.pritatec.touch.activity;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.pritatec.touch.R;

/**
 * Stream 2 is AudioManager.STREAM_RING.
 */
class RingVolumeListener implements OnSeekBarChangeListener {
  private boolean ignoreChange;
  private int lastVolume;

  @Override
  public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
  {
    // While ignoreChange is true, slider moves are applied to the ring stream. A false value skips
    // exactly one change and then becomes true again.
    if (ignoreChange)
    {
      lastVolume = activity.audioManager.getStreamVolume(2);
      activity.adjustVolume(2, seekbar.getProgress());
    }
    else
    {
      ignoreChange = true;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekbar)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekbar)
  {
    int i = activity.audioManager.getStreamVolume(2);
    // If the volume did not change, a tip is shown and the slider is reset. The reset's own change
    // event is skipped.
    if (i == lastVolume)
    {
      Toast.makeText(activity, R.string.sound_tip_text, 0).show();
      ignoreChange = false;
      activity.ringSeekBar.setProgress(i);
      lastVolume = -1;
    }
  }

  RingVolumeListener(ToolsViewActivity toolsviewactivity)
  {
    activity = toolsviewactivity;
    ignoreChange = true;
  }

  final ToolsViewActivity activity;
}

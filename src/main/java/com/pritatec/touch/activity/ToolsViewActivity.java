/*
 * Shows a tools panel with a brightness slider and ring, music and alarm volume sliders. The
 * activity handles brightness itself: it rotates an end image, changes the window brightness while
 * the user drags, and passes the value to AndroidUtils.restoreBrightness on release.
 * RingVolumeListener handles ring changes by calling adjustVolume, and music and alarm use their
 * own listener classes. The audio manager and volume bars are package-visible so that these
 * listeners can use them. A ToolsUpdateReceiver is registered during creation and unregistered in
 * onDestroy.
 */
package com.pritatec.touch.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.pritatec.touch.R;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.tools.ToolsView;
import com.pritatec.touch.tools.receiver.ToolsReceiver;
import com.pritatec.touch.tools.receiver.ToolsUpdateReceiver;
import com.pritatec.touch.util.AndroidUtils;

public class ToolsViewActivity extends BaseActivity implements OnSeekBarChangeListener
{
	private ToolsView toolsView;
	private Activity activity;
	private ToolsUpdateReceiver updateReceiver;
	private SeekBar brightnessSeekBar;
	/**
	 * Holds the last rotation angle of brightnessEndImage, which starts the next animation.
	 */
	private float brightness;
	private View brightnessEndImage;
	SeekBar ringSeekBar;
	SeekBar musicSeekBar;
	SeekBar clockSeekBar;
	AudioManager audioManager;
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		toolsView = (ToolsView) LayoutInflater.from(activity).inflate(R.layout.tools_page, null);
		setContentView(toolsView);
		audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
		//using speaker phone for audio
		boolean isOpen = audioManager.isSpeakerphoneOn();
		if(!isOpen)
			audioManager.setSpeakerphoneOn(true);
		initVolumeControls();
		initMusicAndClockSeekBars();
		initListeners();
	}

	private void initVolumeControls() {
		brightnessEndImage = findViewById(R.id.setting_brightness_end_img);
		brightnessSeekBar = (SeekBar) findViewById(R.id.lightSeekBar);
		// The listener is attached before the initial setProgress, so that call runs
		// onProgressChanged with fromUser false. The image turns, but the window brightness is
		// left unchanged.
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		// 255 is the fallback when the setting cannot be read. Readings of 10 or less put the bar
		// at 0.
		int tempProgress = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		 if(tempProgress <= 10) {
			 brightnessSeekBar.setProgress(0);
		 } else {
			 brightnessSeekBar.setProgress(tempProgress);
		 }
		//using speaker phone for audio
		boolean isOpen = audioManager.isSpeakerphoneOn();
		if(!isOpen)
			audioManager.setSpeakerphoneOn(true);
		//sound controls
		ringSeekBar = (SeekBar)this.findViewById(R.id.ringSeekBar);
		// get max audio
		int ringvolmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// The bar's range equals the stream's step count, so progress equals the volume index.
		ringSeekBar.setMax(ringvolmax);
		// get audio current
		int ringvolCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		ringSeekBar.setProgress(ringvolCurrent);
		int ringvol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		ringSeekBar.setProgress(ringvol);
		//ring control
		ringSeekBar.setOnSeekBarChangeListener(new RingVolumeListener(this));
	}

	@Override    
    public void onResume() {    
        super.onResume();    
    }

	@Override    
    public void onPause() {         
        super.onPause();    
    }
	
	private void initListeners() {
		findViewById(R.id.toolsContentLayout).setOnClickListener(new ContentClickListener(this));
        registerToolsReceiver();
	}
	
	private void registerToolsReceiver() {
        // Registered only for the tools update action and handed the brightness bar. onDestroy
        // unregisters it when it is not null.
        updateReceiver = new ToolsUpdateReceiver(activity, toolsView,true);
        activity.registerReceiver(updateReceiver, new IntentFilter(ToolsReceiver.actionToolsUpdate));
        updateReceiver.setBrightnessBar(brightnessSeekBar);
    } 
 
	@Override
    public void onDestroy() {
		// The show action is broadcast on every destroy, before the receiver is removed.
		sendBroadcast(new Intent(SwitcherBroadcastController.showAction));
        if(updateReceiver != null)
        	activity.unregisterReceiver(updateReceiver);
        super.onDestroy();
        if(bitmap != null && !bitmap.isRecycled())
        	bitmap.recycle();
        Runtime.getRuntime().gc();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
		// Back closes the screen with no transition and is consumed.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, 0);
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		       // ToolsViewRunnable runs 200 ms later, after the key has also gone to the default
		       // handling below.
		       new Handler().postDelayed(new ToolsViewRunnable(this), 200);
		       // falls through to the default handling
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekBar == brightnessSeekBar) {
			Integer seekProgress = seekBar.getProgress();
			// Maps brightness 0 to 255 onto 0 to 360 degrees, so a progress of 128 gives about
			// 180.7.
			float endRotation = (float)seekProgress / 255 * 360;
			ObjectAnimator anim = ObjectAnimator.ofFloat(brightnessEndImage, "rotation", brightness, endRotation);
			anim.start();
			brightness = endRotation;
			// Only drags by the user change the window brightness. Programmatic progress changes
			// only turn the image.
			if(fromUser)
				AndroidUtils.setWindowBrightness(this, seekProgress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int seekProgress = seekBar.getProgress();
		// Values under 10 are raised to 10, so a released progress of 4 is stored as 10.
		int brightness = seekProgress < 10 ? 10 : seekProgress;
		AndroidUtils.restoreBrightness(this, Integer.valueOf(brightness));
	}
	
	/**
	 * param StreamType [AudioManager.STREAM_MUSIC,AudioManager.STREAM_RING...]
	 * param volume
	 */
	public void adjustVolume(int streamType, int volume)
	{
		// Changes the volume one step at a time. For example, current 3 and target 7 give four
		// raise steps, current 7 and target 3 give four lower steps, and equal values give none.
		int tempVolume = audioManager.getStreamVolume(streamType);
		boolean result = volume - tempVolume > 0 ? true : false;
		int tempTimes = Math.abs(volume - tempVolume);
		for (int i = 0; i < tempTimes; i++) {
			if (result)
				audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_PLAY_SOUND);
			else
				audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_PLAY_SOUND);
		}
	}
	
	/**
	 * sync volume  progress
	 */
	public void syncVolumes() {
		// Needs initMusicAndClockSeekBars to have run, because it uses the music and alarm bars.
		// Setting the ring bar triggers RingVolumeListener, whose adjustVolume then takes zero
		// steps when the bar already matches the stream.
		int musicCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		musicSeekBar.setProgress(musicCurrent);
		int ringCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		ringSeekBar.setProgress(ringCurrent);
		int alarmCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		clockSeekBar.setProgress(alarmCurrent);
	}
	/**
	 * Sets up the music and alarm bars in the same order as the ring bar: range, current value,
	 * then listener.
	 */
	public void initMusicAndClockSeekBars() {
		// music
		musicSeekBar = (SeekBar) this.findViewById(R.id.musicSeekBar);
		// get max audio
		int musicvolmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		musicSeekBar.setMax(musicvolmax);
		// get audio current
		int musicvolCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		musicSeekBar.setProgress(musicvolCurrent);
		//music control
		musicSeekBar.setOnSeekBarChangeListener(new MusicVolumeListener(this));
		// clock start
		clockSeekBar = (SeekBar) this.findViewById(R.id.clockSeekBar);
		// get max audio
		int volmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		clockSeekBar.setMax(volmax);
		// get audio current
		int volCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_ALARM);
		clockSeekBar.setProgress(volCurrent);
		//alarm control
		clockSeekBar.setOnSeekBarChangeListener(new AlarmVolumeListener(this));
	}
}

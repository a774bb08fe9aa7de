/*
 * Runs the camera flash as a torch through the legacy android.hardware.Camera API and toggles it
 * on click. bindPreview registers this object on the SurfaceHolder of the sfPreview view.
 * turnOnTorch opens the camera, attaches that holder as the preview display, sets torch mode and
 * starts the preview; turnOffTorch sets the mode back to off and releases the camera. The enabled
 * flag records whether the torch is on and chooses the branch in onToggle and toggleTorch, and
 * clearSurface detaches the holder callback.
 */
package com.pritatec.touch.tools.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ToggleButton;

import com.pritatec.touch.R;
import com.pritatec.touch.util.Logger;
import com.pritatec.touch.util.ToastUtil;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class Flashlight implements SurfaceHolder.Callback, View.OnClickListener {
	
    private Context context;
    /**
     * Set to true only after startPreview succeeds, and set to false whenever turnOffTorch gets
     * past reading the parameters.
     */
    private Boolean enabled = false;
	private Camera camera = null;
    private Camera.Parameters cameraParams;
    private SurfaceHolder surfaceHolder;
    private ToggleButton toggleButton;
    private Integer savedBrightness;

    public Boolean getEnabled() {
		return enabled;
	}
	
    /* Constructor */
    public Flashlight(Context context, View rootView) {
        this.context = context;
        if (rootView != null) {
        	bindPreview(rootView);
        } 
    }
    
    //移除SurfaceHolder回调
    public void clearSurface()
    {
    	if (this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this);
            this.surfaceHolder = null;
        }
	}



    private void bindPreview(View rootView) {
        try {
            this.savedBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.sfPreview);           	
        // The holder is kept so that turnOnTorch can hand it to the camera as its preview display.
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);

    }

    public void shutdown() {
        this.turnOffTorch();
        this.releaseCamera();
    }

    private void releaseCamera() {
        try {
            // Errors from stopping or releasing are swallowed, so the toggle button is unchecked
            // even when that fails.
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
        } catch (Exception e) {
        }

        if (this.toggleButton != null) {
            this.toggleButton.setChecked(false);
        }
    }

    /* To check if the device in which the app is running has a camera flash */
    public Boolean hasFlash(Context c) {
        if (c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            ToastUtil.makeText(c, R.string.open_not_flashlight_failure).show();
            return false;
        }
    }

    /* Turns the flashlight on or off */
    public void onToggle(View rootView) {
        try {
            if (!enabled) {
            	bindPreview(rootView);
                turnOnTorch();
            } else {
            	// shutdown has already turned the torch off and released the camera, so this
            	// turnOffTorch finds no camera and only clears enabled.
            	shutdown();
                turnOffTorch();
            }
        } catch (Exception ex) {
            Logger.error("Flashlight", "Fail to toggle flashlight, " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    public void toggleTorch(){
    	try {
            if (!this.enabled) {
                this.turnOnTorch();
            } else {
                this.turnOffTorch();
            }
        } catch (Exception ex) {
            Logger.error("Flashlight", "Fail to toggle flashlight, " + ex.getMessage());
            ex.printStackTrace();
        }
    	
    }

    /* Turns on the Flashlight */
    public void turnOnTorch() {
    	// Turning off first releases any camera left from an earlier call, so the open below
    	// normally starts from none.
    	turnOffTorch();

        // When the device has no flash, hasFlash shows a toast and nothing else happens.
        if (hasFlash(context)) {
            if (camera == null) {
            	try {
					camera = Camera.open();
					if(surfaceHolder != null)
						camera.setPreviewDisplay(surfaceHolder);
	     		} catch (IOException e) {
					e.printStackTrace();
				}
	        }

            try {
                this.cameraParams = this.camera.getParameters();
                this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(this.cameraParams);
                this.camera.startPreview();
                // Only a torch that came on counts as on.
                this.enabled = true;
            } catch (Exception e) {
                // When a step fails, the camera is released and a toast is shown, and enabled is
                // not set to true.
                this.releaseCamera();
                ToastUtil.makeText(context, R.string.open_flashlight_failure).show();
            }
        }

    }

    /* Turns off the Flashlight */
    public void turnOffTorch() {
        if (this.camera != null) {
            try {
                cameraParams = camera.getParameters();
            } catch (Exception e) {}
            
            // Returns here without clearing enabled or releasing the camera.
            if (this.cameraParams == null) {
                // Camera parameters could not be read
                return;
            }
        	
            // The mode is written back only when it is torch; a camera in any other flash mode is
            // released with its mode unchanged.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(this.cameraParams.getFlashMode())) {
                this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(this.cameraParams);
            }
        }

        this.enabled = false;
        
        this.releaseCamera();
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) { }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void onClick(View rootView)
    {
        this.onToggle(rootView);
	}

}

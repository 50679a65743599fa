/*
 * Callbacks that CameraLogic uses to drive its screen: shooting, timer, capture-mode, flash,
 * tooltip and stop-pressed state, plus registration for application load results. getRotation and
 * getDefaultRotation are compared with Surface.ROTATION_* values, and setOrientation receives
 * ActivityInfo.SCREEN_ORIENTATION_* values.
 */
package com.pelsavia.app.camera;

import com.pelsavia.app.main.CamraApplication;

public interface CameraLogicActionListener
{
    public void setShootingMode(boolean isShooting);

    public void setTimerText(String text);

    /**
     * CameraLogic passes true for video mode and false for picture mode.
     */
    public void setCaptureMode(boolean isVideoCapture);

    public void registerToApplicationEvent(CamraApplication.CamraApplicationListener listener);

    public void blink();

    public void toggleShootingTooltip(boolean enable);

    public void toggleVideosTooltip(boolean enable);

    public void setFlashMode(boolean turnOn);

    public int getRotation();
    
    public boolean getFacebookButtonEnable();
    
    public void setFacebookButtonEnable(boolean enableFacebookButton);
    
    public void resetFacebook(boolean isOn);

    public int getDefaultRotation();

    public void setOrientation(int orientation);
    
    public void setStopPressed(boolean isPressed);
}

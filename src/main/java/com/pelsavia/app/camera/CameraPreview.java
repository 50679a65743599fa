/*
 * A SurfaceView that owns one SurfaceCamera and links it to the view's SurfaceHolder. startPreview
 * creates the camera and registers the holder callback, each only if missing. The surface
 * lifecycle then restarts the preview on creation, passes size changes to the camera and stops it
 * on destruction. stopPreview keeps the camera but drops the holder, so the next startPreview
 * registers the callback again. The remaining methods pass their calls on to the camera.
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder mHolder;
    private SurfaceCamera mCamera;

    private SurfaceCamera.CameraConnectionListener mCameraConnectionListener;
    
    private CameraProperties mProperties;
    
    int currentZoomLevel = 0;
    
    int maxZoomLevel = 0;
    
    int MAX_ZOOM = 10;
    
    public CameraPreview(Context context)
    {
        super(context);
        mProperties = new CameraProperties(context);
        startPreview();
    }

    public CameraPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mProperties = new CameraProperties(context);
        startPreview();
    }

	public CameraPreview(Context context, CameraProperties properties, SurfaceCamera.CameraConnectionListener cameraConnectionListener)
    {
        super(context);
        
        mCameraConnectionListener = cameraConnectionListener;
        mProperties = properties;
        
        // Only this constructor sets a listener. The other constructors read the properties
        // themselves, and also start the preview, so the holder callback is registered.
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // After a stopPreview the holder is null, so this registers the callback again; the
        // existing SurfaceCamera is reused.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	stopPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {   
        // Size changes are passed on only while the holder has a surface.
        if (mHolder.getSurface() == null)
        {
            return;
        }
        
        
        mCamera.onSizeChanged(w, h);
    }
    
    public int getCameraOrientation()
    {
    	return mCamera.getCameraPictureOrientation();
    }

    public String toggleFlash()
    {
        setNextFlashMode();

        return mCamera.getFlashMode();
    }

    public int switchCamera()
    {
        mCamera.flip();
        
        return mCamera.getCameraType();
    }

    public void toggleHD(boolean isHD)
    {
        mCamera.toggleHD(false);
    }
    
    /**
     * Safe to call repeatedly: each step runs only when its field is null. The connection listener
     * is attached only when the camera is created, so it must be set before the first call, as the
     * three-argument constructor does.
     */
    @SuppressWarnings("deprecation")
	public void startPreview()
    {
    	if (mCamera == null)
        {
    		mCamera = new SurfaceCamera(getContext(), mProperties);
            mCamera.setCameraConnectionListener(mCameraConnectionListener);
        }

    	if (mHolder == null)
    	{
    		mHolder = getHolder();
	        mHolder.addCallback(this);
	        // setType is deprecated and ignored on newer platform versions, hence the warning
	        // suppression on this method.
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	        
	        mHolder.setFormat(PixelFormat.OPAQUE);
	        
	        mCamera.setSurfaceHolder(mHolder);
    	}
    }
    
    /**
     * The camera object is kept and only stopped; the holder is cleared so that startPreview can
     * register it again.
     */
    public void stopPreview()
    {
    	if (mCamera != null)
        {
            mCamera.stop();
            mCamera.setPreviewCallback(null);
        }
		
		 if (mHolder != null)
	     {
	         mHolder.removeCallback(this);
	            
	         mHolder = null;
	     }
    }

    public void takePicture(SurfaceCamera.PictureTakenListener listener)
    {
        mCamera.takePicture(listener);
    }

    /**
     * Switches torch to off and off to torch; any other mode, such as auto, is set again
     * unchanged, so flash cycles only between those two.
     */
    private void setNextFlashMode()
    {
        String currentFlashMode = mCamera.getFlashMode();
        if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
        {
            currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
        else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
        {
            currentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
        }
        mCamera.setFlashMode(currentFlashMode);
    }

    public Camera.Size getCameraSize()
    {
        return mCamera.getPreviewSize();
    }

    public SurfaceCamera getCamera()
    {
        return mCamera;
    }
}

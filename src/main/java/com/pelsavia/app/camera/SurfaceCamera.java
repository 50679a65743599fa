/*
 * Drives one android.hardware.Camera for a live preview and still photos. The camera is opened
 * lazily in onSizeChanged, which also sets orientation, preview size, picture size and flash,
 * focus, white-balance and scene modes before starting the preview on the stored SurfaceHolder.
 * flip repeats the same setup on the other camera, and toggleHD reruns onSizeChanged. The
 * SurfaceHolder and preview callback must be set before onSizeChanged opens the camera.
 * mDisplayOrientation, computed during setup, is read later by the picture-size choice and by the
 * rotation applied to captured photos.
 */
package com.pelsavia.app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pelsavia.utils.BitmapUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps one android.hardware.Camera. mCamera is opened lazily in onSizeChanged and released by
 * stop(), whether or not its preview started.
 */
public class SurfaceCamera {
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	private Camera.PreviewCallback mPreviewCallback;
	private Context mContext;
	/**
	 * The chosen flash mode is kept while the camera is closed and reapplied by
	 * setCameraParameters whenever the camera is configured.
	 */
	private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
	private boolean mIsStarted;
	private boolean mIsHD;
	private int mCameraType = CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Stays -1 until setCameraDisplayOrientation first runs; it then holds 0, 90, 180 or 270.
	 */
	private int mDisplayOrientation = -1;
	private CameraProperties mProperties;
	
	private CameraConnectionListener mCameraConnectionListener;
	
	public SurfaceCamera(Context context, CameraProperties properties) {
		mContext = context;
		mProperties = properties;
		mIsHD = properties.isHD(context);
	}
	
	public int getCameraType(){
		return mCameraType;
	}

	public void setCameraType(int cameraType){
		mCameraType = cameraType;
	}
	
	public String getFlashMode(){
		return mFlashMode;
	}
	
	/**
	 * With a camera open the mode is pushed to the hardware at once; otherwise it is only stored
	 * for the next setup.
	 */
	public void setFlashMode(String flashMode) {
	    if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(flashMode);
            mCamera.setParameters(params);
        }
	    
	    mFlashMode = flashMode;
	}
	
	/**
	 * Reads the picture size, not the preview size, from the open camera's parameters, so mCamera
	 * must be open.
	 */
	public Size getPreviewSize() {
	    return mCamera.getParameters().getPictureSize();
	}

	public Camera getCamera(){
		return mCamera;
	}
	
	/**
	 * Sizes are sorted largest area first and a later candidate replaces the current one only if
	 * strictly closer, so ties go to the larger size. For example, height 720 and width 1280 give
	 * a target of 1.78; 1920x1080 is 360 away and 1280x720 is 0 away, so 1280x720 wins. If no size
	 * is within 0.05 of the ratio, the nearest height is taken whatever its ratio.
	 */
	public Size getPictureSize(int proposedHeight, int proposedWidth) {
		Camera.Size selectedSize = null;
		
	    List<Camera.Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
	    
	    Collections.sort(sizes, Collections.reverseOrder(new SizeComparator()));

	    final double ASPECT_TOLERANCE = 0.05;
	    double targetRatio = (double) proposedWidth / proposedHeight;
	    if (sizes == null) return null;

	    double minDiff = Double.MAX_VALUE;

	    int targetHeight = proposedHeight;

	    // Try to find an size match aspect ratio and size
	    for (Camera.Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	        if (Math.abs(size.height - targetHeight) < minDiff) {
	        	selectedSize = size;
	            minDiff = Math.abs(size.height - targetHeight);
	        }
	    }

	    // Cannot find the one match the aspect ratio, ignore the requirement
	    if (selectedSize == null) {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes) {
	            if (Math.abs(size.height - targetHeight) < minDiff) {
	            	selectedSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }
	    }
	    
	    return selectedSize;
	}

	/**
	 * Orders sizes by pixel area (width times height).
	 */
	private static class SizeComparator implements Comparator<Camera.Size> {
		
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			int left = lhs.width * lhs.height;
			int right = rhs.width * rhs.height;
			
			if (left < right) {
				return -1;
			} else if (left > right) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	public void setCameraConnectionListener(CameraConnectionListener cameraConnectionListener){
		mCameraConnectionListener = cameraConnectionListener;
	}
	
	public void toggleHD(boolean isHD) {
		// HD stays off unless the caller asks for it and the properties allow it on this device.
		mIsHD = isHD && mProperties.isHD(mContext);
		
		// The width and height are not read by onSizeChanged, so zeros just rerun the full camera
		// setup.
		onSizeChanged(0, 0);
	}
	
	public void flip() {
		if (Camera.getNumberOfCameras() >= 2) {
			mCamera.stopPreview();
			mCamera.release();

			// Camera ids 0 and 1 are the back and front facing constants, so XOR with 1 switches
			// between them. This needs at least two cameras, which the guard checks.
			mCameraType = mCameraType ^ 1;
			mCamera = Camera.open(mCameraType);

			try {
				mCamera.setPreviewCallback(mPreviewCallback);
				// Orientation is set before the picture size because setCameraPictureSize reads
				// mDisplayOrientation.
				setCameraDisplayOrientation();
				VideoProfile videoProfile = new VideoProfile(mIsHD, mContext, false);
				setCameraPreviewSize(videoProfile.width, videoProfile.height);
				setCameraPictureSize(mProperties.getPictureWidth(), mProperties.getPictureHeight());
				setCameraParameters();
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				mCamera.release();
			}
        }
	}
	
	public void onSizeChanged(int width, int height) {
		// An open failure is logged and reported through onError; mCamera then stays null and the
		// setup below is skipped.
		if (mCamera == null) {
			try {
		        mCamera = Camera.open(mCameraType);
		        mCamera.setPreviewCallback(mPreviewCallback);
		    }
			catch (Exception e){
		        Log.e("CameraPreview", e.getMessage());
		        if (mCameraConnectionListener != null){
		        	mCameraConnectionListener.onError();
		        }
		    }
		}
		
		if (mCamera != null) {
			try {
				// A failure in parameter setup is only logged, and the preview is still attempted
				// with whatever parameters took effect.
				mCamera.stopPreview();
				setCameraDisplayOrientation();
				VideoProfile videoProfile = new VideoProfile(mIsHD, mContext, false);
				setCameraPreviewSize(videoProfile.width, videoProfile.height);
				setCameraPictureSize(mProperties.getPictureWidth(), mProperties.getPictureHeight());
				setCameraParameters();
			} catch (RuntimeException e) {
				Log.w("SurfaceCamera", "Unable to set camera parameters");
			}
			
			try {
			    mCamera.setPreviewDisplay(mSurfaceHolder);
			    mCamera.startPreview();
			    // Set only once startPreview returns without throwing.
			    mIsStarted = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void stop() {
		// An open camera is released even when its preview failed to start.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mIsStarted = false;
		}
	}

	public void takePicture(final PictureTakenListener listener) {
		Camera.Parameters parameters = mCamera.getParameters();
		// Arguments go in height, width order, as getPictureSize expects.
		Size pictureSize = getPictureSize(mProperties.getPictureHeight(), mProperties.getPictureWidth());
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		// Flash is applied only for the back camera.
		if (mCameraType == CameraInfo.CAMERA_FACING_BACK) {
			parameters.setFlashMode(mFlashMode);
		}
		// The JPEG is left unrotated here; the rotation is applied to the decoded bitmap in the
		// callback below.
		parameters.setRotation(0);
		mCamera.setParameters(parameters);

		try {
			mCamera.takePicture(new ShutterCallback() {

				@Override
				public void onShutter() {

					AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
				}
			}, new PictureCallback() {
				  @Override
				public void onPictureTaken(byte[] data, Camera camera) {
				  }
				}, new PictureCallback() {
				  @Override
				public void onPictureTaken(byte[] data, Camera camera) {
				    Bitmap bmp = BitmapUtil.decodeBitmap(data, mProperties.getPictureWidth());
				    
				    // The front camera image is also mirrored, which the last argument requests.
				    Bitmap rotatedBmp = BitmapUtil.rotateBitmap(bmp, getCameraPictureOrientation(), mCameraType == CameraInfo.CAMERA_FACING_FRONT);
				    
				    listener.onPictureTaken(rotatedBmp);
				    
				    // restart preview
				    camera.startPreview();
				  }
				});
		} catch (RuntimeException e) {
			Log.e("SurfaceCamera", e.getMessage());
		}
	}

	
	public void setSurfaceHolder(SurfaceHolder surfaceHolder){
		mSurfaceHolder = surfaceHolder;
	}

	public void setPreviewCallback(PreviewCallback previewCallback){
		mPreviewCallback = previewCallback;
	}

	public int getCameraPictureOrientation() {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(mCameraType, info);
		int orientation = 0;
		// The cast requires mContext to be an Activity. With a fixed requested orientation the
		// angle comes from the current display rotation; otherwise it reuses mDisplayOrientation,
		// inverted for the front camera (a display orientation of 90 gives 270).
		if (((Activity) mContext).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			// The display rotation index (0 to 3) turns the other way from the device, so
			// ROTATION_90 is a device orientation of 270 degrees.
			int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
			orientation = getCameraPictureRotation((360 - rotation * 90) % 360);
		} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			orientation = (360 - mDisplayOrientation) % 360;
		} else {
			orientation = mDisplayOrientation;
		}
		
		return orientation;
	}
	
	private int getCameraPictureRotation(int orientation) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(mCameraType, info);
		// Rounds to the nearest multiple of 90, e.g. 50 gives (95/90)*90 = 90. With a back sensor
		// at 90 and device orientation 270, the result is (90+270)%360 = 0.
		orientation = (orientation + 45) / 90 * 90;
		int rotation = 0;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			rotation = (info.orientation - orientation + 360) % 360;
		} else {  // back-facing camera
			rotation = (info.orientation + orientation) % 360;
		}
		return rotation;
	}
	
	private void setCameraParameters() {
		Camera.Parameters params = mCamera.getParameters();

		List<String> flashModes = params.getSupportedFlashModes();
		// Each mode is set only when the device lists it as supported, and everything goes to the
		// camera in one setParameters call.
		if (flashModes != null && flashModes.contains(mFlashMode)) {
			params.setFlashMode(mFlashMode);
		}
		
		params.getSupportedFocusModes();
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		
		List<String> whiteBalanceModes = params.getSupportedWhiteBalance();
		if (whiteBalanceModes != null && whiteBalanceModes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}
		
		List<String> sceneModes = params.getSupportedSceneModes();
		if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
			params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		}
		
		mCamera.setParameters(params);	
	}
	
	private void setCameraDisplayOrientation() {
		CameraInfo info = new Camera.CameraInfo();
	    int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	    int degrees = 0;
	    Camera.getCameraInfo(mCameraType, info);
	    
	    switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
	    // Front cameras are mirrored, so the angle is inverted. A front sensor at 270 with
	    // ROTATION_0 gives 270, then (360-270)%360 = 90. A back sensor at 90 with ROTATION_0 gives
	    // 90.
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		    mDisplayOrientation = (info.orientation + degrees) % 360;
		    mDisplayOrientation = Math.abs((360 - mDisplayOrientation) % 360);
	    } else {
	    	mDisplayOrientation = (info.orientation - degrees + 360) % 360;
		}
	    try {
	    	mCamera.setDisplayOrientation(Math.abs(mDisplayOrientation));
	    } catch (RuntimeException e){
	    	Log.w("SurfaceCamera", "enable to set display orientation");
	    }
	}
	
	/**
	 * Exceptions are discarded so that setup continues to the picture size and other parameters.
	 */
	private void setCameraPreviewSize(int width, int height) {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(width, height);
			mCamera.setParameters(parameters);
	    } catch (Exception e) {}
	}
	
	private void setCameraPictureSize(int width, int height) {
		Camera.Parameters parameters = mCamera.getParameters();

		double targetRatio = (double) width / height;

		// In portrait the target ratio is inverted to height/width.
		if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
			targetRatio = (double) height / width;
		}
		
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		Collections.sort(sizes, Collections.reverseOrder(new SizeComparator()));

		// The closest ratio wins; at an equal ratio difference the height nearest the requested
		// height wins. For 1280x720 at orientation 0, 1920x1080 is seen first with difference 0,
		// then 1280x720 also has difference 0 but height difference 0 instead of 360, so it
		// replaces it.
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(ratio - targetRatio);
				
			} else if (optimalSize != null 
					&& Math.abs(ratio - targetRatio) == minDiff 
					&& Math.abs(size.height - height) < Math.abs(optimalSize.height - height)) {
				optimalSize = size;
				minDiff = Math.abs(ratio - targetRatio);
			}
		}
		
		parameters.setPictureSize(optimalSize.width, optimalSize.height);
		mCamera.setParameters(parameters);
	}

	/**
	 * onError is called when the camera fails to open in onSizeChanged.
	 */
	public interface CameraConnectionListener {
		public void onConnect();
		public void onError();
	}
	
	public interface PictureTakenListener {
		public void onPictureTaken(Bitmap bmp);
	}
}

/*
 * Builds the video settings used for recording and for preview sizing. A target height from the
 * application settings, HD or standard, is mapped to the CamcorderProfile with the nearest height.
 * That profile supplies frame size and audio sample rate, while frame rate, thumbnail size and bit
 * rate come from fixed values and settings.
 */
package com.pelsavia.app.camera;

import android.content.Context;
import android.media.CamcorderProfile;

import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

public class VideoProfile {
	public int width;
	public int height;
	public int frameRate;
	public int bitRate;
	public int audioSampleRate;
	public int thumbWidth;
	public int thumbHeight;
	
	public VideoProfile(Context context, boolean shareWithFacebook) {
		// Boolean.valueOf gives true only for the text "true" in any case, so a missing or other
		// value means non-HD.
		this(Boolean.valueOf(UserSettings.getInstance().getSetting(context, "preferences_hd_quality")), context, shareWithFacebook);
	}
	
	public VideoProfile(boolean hdQuality, Context context, boolean shareWithFacebook){
		ApplicationSettings applicationSettings =  ApplicationSettings.getInstance(context);
		CamcorderProfile profile = null;
		 try {
			 profile = getCamcorderProfile(hdQuality ? applicationSettings.getVideoHeightHD() : applicationSettings.getVideoHeight());
		 } catch (Exception e) {
			 profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		 }
		

		frameRate = profile.videoFrameRate;
		// The profile frame rate is overridden with a fixed value
		frameRate = 24;
		height = profile.videoFrameHeight;
		width = profile.videoFrameWidth;
		audioSampleRate = profile.audioSampleRate;
		// Thumbnails are a third of the configured picture size in each dimension.
		thumbHeight = applicationSettings.getPictureHeight() / 3;
		thumbWidth = applicationSettings.getPictureWidth() / 3;
		bitRate = applicationSettings.getFacebookBitRate() * 500;
	}

	private CamcorderProfile getCamcorderProfile(int height) {
		int[][] heightByQuality = { {288, CamcorderProfile.QUALITY_CIF}, {480, CamcorderProfile.QUALITY_480P}, {720, CamcorderProfile.QUALITY_720P}, {1080, CamcorderProfile.QUALITY_1080P} };
		int difference = Integer.MAX_VALUE;
		int camcorderProfile = CamcorderProfile.QUALITY_480P;
		
		for (int i = 0; i < heightByQuality.length; i++) {
			// The strict comparison keeps the earlier, lower entry on ties: 600 is 120 from both
			// 480 and 720 and maps to 480p, while 1000 maps to 1080p.
			if (Math.abs(height - heightByQuality[i][0]) < difference) {
				camcorderProfile = heightByQuality[i][1];
				difference = Math.abs(height - heightByQuality[i][0]);
			}
		}
		
		return CamcorderProfile.get(camcorderProfile);
	}
	
}

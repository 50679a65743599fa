/*
 * Process-wide holder for one mutable map of Media keyed by String, created on the first
 * getInstance call and shared by every caller.
 */
package com.pelsavia.app.media;

import com.pelsavia.api.models.Media;

import java.util.HashMap;

public class LocalMediaContentsList {


	private static LocalMediaContentsList localMediaContentsList = null;
	
	public HashMap<String, Media> mediaList;
	
	private LocalMediaContentsList() {
		mediaList = new HashMap<String, Media>();
	}
	
	public static LocalMediaContentsList getInstance() {
		if(localMediaContentsList == null) localMediaContentsList = new LocalMediaContentsList();
		return localMediaContentsList;
	}
}

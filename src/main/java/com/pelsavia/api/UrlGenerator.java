/*
 * Joins a request name, an optional "?key=value" and one "&key=value" per append call into one
 * unencoded URL.
 */
package com.pelsavia.api;

import android.content.Context;

/**
 * Same scheme as PelsaviaUrlGenerator, with the base taken from getFunctionsUrl instead.
 */
public class UrlGenerator {
	
	private final String EQUAL = "=";
	private final String QUERY = "?";
	private final String AND = "&";
	
	private String mUrl;
	
	public UrlGenerator(Context context, String request){
		mUrl = Const.Url.getFunctionsUrl(context) + request;
	}
	
	public UrlGenerator(Context context, String request, String key, String value){
		mUrl = Const.Url.getFunctionsUrl(context) + request + QUERY + key + EQUAL + value;
	}
	
	/**
	 * After the one-argument constructor, no "?" is ever inserted, so the first pair follows the
	 * request name directly after "&".
	 */
	public void append(String key, String value){
		mUrl += AND + key + EQUAL + value;
	}
	
	public String getUrl(){
		return mUrl;
	}
	
}

/*
 * Builds a request URL from the base returned by getPelsaviaFunctionsUrl plus a request name, an
 * optional first "?key=value" pair, and one "&key=value" per append call. For example,
 * ("getX","id","5") followed by append("p","2") gives base+"getX?id=5&p=2".
 */
package com.pelsavia.api;

import android.content.Context;

public class PelsaviaUrlGenerator {
	
	private final String EQUAL = "=";
	private final String QUERY = "?";
	private final String AND = "&";
	
	private String mUrl;
	
	public PelsaviaUrlGenerator(Context context, String request){
		mUrl = Const.Url.getPelsaviaFunctionsUrl(context) + request;
	}
	
	public PelsaviaUrlGenerator(Context context, String request, String key, String value){
		mUrl = Const.Url.getPelsaviaFunctionsUrl(context) + request + QUERY + key + EQUAL + value;
	}
	
	/**
	 * Values are added without encoding. After the one-argument constructor, the first append
	 * gives "req&k=v" with no "?".
	 */
	public void append(String key, String value){
		mUrl += AND + key + EQUAL + value;
	}
	
	public String getUrl(){
		return mUrl;
	}
	
}

package com.pelsavia.app.register;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * WebView client of the OneBip pages: links open in the same WebView, so every page, the
 * "thank_you" page too, reaches onPageFinished.
 */
public class MyWebView extends WebViewClient
{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return false;
	}
}

/*
 * Sends HTTP requests to the service and turns the replies into JSON, plain text, a key/value map,
 * a start URL or an upload success flag. Requests carry a cookie string that CookiesUtil loads.
 * When the first Set-Cookie header of a reply carries one of the expected markers, its leading
 * name=value pair is saved back under "cookie", and later requests read it from there. JSON
 * replies are read with convertStreamToString and parsed with org.json. The start XML is mapped
 * onto StartXmlRoot with Simple XML. Exceptions are caught inside each method and reported as
 * null, a partly filled or empty map, or false.
 */
package com.pelsavia.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelsavia.api.models.StartXmlRoot;
import com.pelsavia.utils.CookiesUtil;
import com.pelsavia.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

public class PelsaviaApiConnect {

	private static PelsaviaApiConnect sInstance = null;
	
	private PelsaviaApiConnect(){}
	
	/**
	 * Creates the single instance on the first call; each later call returns that same object.
	 */
	public static PelsaviaApiConnect getInstance(){
		if (sInstance == null){
			sInstance = new PelsaviaApiConnect();
		}

		return sInstance;
	}
	
	/**
	 * Reads the reply as JSON and returns it, or null when the reply has no entity, the body is
	 * not a JSON object, or the request fails.
	 */
	public JSONObject httpGet(Context context, PelsaviaUrlGenerator urlGen){
		
		String url = urlGen.getUrl();
		boolean isLogin = false;
		// Only URLs whose text contains "initUserWith" count as login calls; these send the stored
		// "pelsavia_first" cookie or a token cookie instead of the session cookie.
		if (url.contains("initUserWith"))
			isLogin = true;
		
		// Only spaces are escaped, so "find a b" becomes "find%20a%20b". Other reserved characters
		// in keys or values pass through unchanged.
		url = url.replaceAll(" ", "%20");
		
		HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        JSONObject obj = null;
        try {
            httpget = new HttpGet(url);
        	String cookie;
        	if (isLogin){
        		cookie = CookiesUtil.getInstance().loadCookie(context, "pelsavia_first");
        		// A known fbToken takes precedence over the stored "pelsavia_first" cookie.
        		if (Helper.getInstance().fbToken != null)
        			cookie = CookiesUtil.getInstance().loadCookieToken(Helper.getInstance().fbToken);
        	}
        	else
        		cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
         
        	if (cookie != null ){
        		httpget.setHeader("Cookie", cookie);
        	}

	        
	        HttpResponse response = httpclient.execute(httpget);
	        Header headers[] = response.getHeaders("Set-Cookie");
	        // Only the first Set-Cookie header is checked. It is saved when its text contains
	        // "BROADCASTER_INFO", and any other header leaves the stored cookie as it was.
	        if( headers.length > 0 && (headers[0].getValue().contains("BROADCASTER_INFO") || headers[0].getValue().contains("BROADCASTER_INFO_PAGE")) ){
	            // Keeps the part before the first ';', so "BROADCASTER_INFO=abc; Path=/" is stored
	            // as "BROADCASTER_INFO=abc".
	            String[] cookieList = headers[0].getValue().split(";");
	            CookiesUtil.getInstance().saveCookie(context, "cookie", cookieList[0]);
	        }
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String json = convertStreamToString(instream);
			
				Log.v("ApiConnect", json);
				
				// A non-JSON body makes the constructor throw, which is caught below and leaves
				// obj null.
				obj = new JSONObject(json);
				
				instream.close();
			}
		} catch (Exception e) {
			Log.e("ApiConnect", e.toString());
			e.printStackTrace();
		}
        
		return obj;
	}

    /**
     * Works like the two-argument version, except that the caller picks the cookie. With true, the
     * token cookie is sent; with false, the stored session cookie is sent.
     */
    public JSONObject httpGet(Context context, PelsaviaUrlGenerator urlGen, boolean isFbTokenNeeded){

        String url = urlGen.getUrl();
        url = url.replaceAll(" ", "%20");

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        JSONObject obj = null;
        try {
            httpget = new HttpGet(url);
            String cookie = null;
            // With true and no fbToken set, cookie stays null and the request goes out without a
            // Cookie header.
            if (isFbTokenNeeded){
                if (Helper.getInstance().fbToken != null)
                    cookie = CookiesUtil.getInstance().loadCookieToken(Helper.getInstance().fbToken);
            }else
                cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");

            if (cookie != null ){
                httpget.setHeader("Cookie", cookie);
            }

            HttpResponse response = httpclient.execute(httpget);
            Header headers[] = response.getHeaders("Set-Cookie");
            if( headers.length > 0 && (headers[0].getValue().contains("BROADCASTER_INFO") || headers[0].getValue().contains("BROADCASTER_INFO_PAGE")) ){
                String[] cookieList = headers[0].getValue().split(";");
                CookiesUtil.getInstance().saveCookie(context, "cookie", cookieList[0]);
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                String json = convertStreamToString(instream);

                Log.v("ApiConnect", json);

                obj = new JSONObject(json);

                instream.close();
            }
        } catch (Exception e) {
            Log.e("ApiConnect", e.toString());
            e.printStackTrace();
        }

        return obj;
    }
	
	/**
	 * Returns the raw body text, or null when there is no entity or the request fails. The reply
	 * cookie is saved only when the first Set-Cookie header contains "videocloud_login".
	 */
	public String httpGet(Context context, String url){
		url = url.replaceAll(" ", "%20");
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget;
        try {
        	httpget = new HttpGet(url);
        	String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
	        
        	if (cookie != null ){
        		httpget.setHeader("Cookie", cookie);
        	}
        	HttpResponse response = httpclient.execute(httpget);
        	Header headers[] = response.getHeaders("Set-Cookie");
        	
        	if( headers.length > 0 && headers[0].getValue().contains("videocloud_login") ){
	            String[] cookieList = headers[0].getValue().split(";");
	            CookiesUtil.getInstance().saveCookie(context, "cookie", cookieList[0]);
	        }
	        
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				return result;
			}
        } catch (Exception e) {
        	e.printStackTrace();
		}
        
		return null;
	}
	
	/**
	 * Parses a form-style body into a map; for example "a=1&b=2" gives {a=1, b=2}. The map is
	 * returned even on failure, so the caller gets an empty or partly filled map, never null.
	 */
	public HashMap<String, String> httpGetSettings(Context context, PelsaviaUrlGenerator urlGen){
		String url = urlGen.getUrl();
		url = url.replaceAll(" ", "%20");
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget;
		HashMap<String, String> map = new HashMap<String, String>();
        try {
        	httpget = new HttpGet(url);
        	String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
	        
        	if (cookie != null ){
        		httpget.setHeader("Cookie", cookie);
        	}
        	HttpResponse response = httpclient.execute(httpget);
        	Header headers[] = response.getHeaders("Set-Cookie");
        	
        	if( headers.length > 0 && headers[0].getValue().contains("videocloud_login") ){
	            String[] cookieList = headers[0].getValue().split(";");
	            CookiesUtil.getInstance().saveCookie(context, "cookie", cookieList[0]);
	        }
	        
			HttpEntity entity = response.getEntity();
			String res = EntityUtils.toString(entity);
			String[] resArray = res.split("&");
	        
	        for (String s : resArray){
	        		// A pair without "=" makes split[1] throw; that ends the loop with the pairs
	        		// read so far kept. For "k=a=b" only "a" is stored, and values are not
	        		// URL-decoded.
	        		String[] split = s.split("=");
	        		map.put(split[0], split[1]);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Fetches the start XML without any cookie and returns its start URL ending in "/", or null on
	 * failure.
	 */
	public String httpGetStartXml(String url){
		url = url.replaceAll(" ", "%20");
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		String startUrl = null;
		StartXmlRoot startXml = null;
        try {
        	HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			String stringXml = EntityUtils.toString(entity);
			// skip anything before the XML start
			while (!(stringXml.startsWith("<"))) {
			    stringXml = stringXml.substring(1);
			}
			Persister s = new Persister();
			// XML that does not fit StartXmlRoot makes read throw, and startUrl stays null.
			startXml = s.read(StartXmlRoot.class, stringXml);
				
			startUrl = startXml.getStartURL();
			
			if (startUrl != null && !startUrl.equalsIgnoreCase("")){
				if (!startUrl.endsWith("/"))
					startUrl += "/";
			}
			
       } catch (Exception e) {
		   e.printStackTrace();
		}
		
		return startUrl;
	}
	
	/**
	 * partName is used as the multipart part name, not as the file name on disk. Exceptions are
	 * logged and reported as false.
	 */
	public boolean upload(String filePath, String partName, String uploadUrl, String contentType, boolean checkStringStatus) throws IOException{
			boolean result = false;
            try{
            	HttpClient httpclient = new DefaultHttpClient();
            	FileBody video = new FileBody(new File(filePath), contentType);
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart(partName, video);
                HttpPost httppost = new HttpPost(uploadUrl);

                httppost.setEntity(reqEntity);
                HttpResponse response = httpclient.execute(httppost);
                int response_code = response.getStatusLine().getStatusCode();
                
                // With checkStringStatus, a body containing "UPLOAD OK" or a 200 status means
                // success; without it, only 200 counts, and any other status logs the code and
                // body.
                if (checkStringStatus){
                	if (EntityUtils.toString(response.getEntity()).contains("UPLOAD OK")){
                		result = true;
                	}else{
                		if (response_code == HttpURLConnection.HTTP_OK){
    	                	result = true;
    	                }
                	}
                }else{
                	if (response_code == HttpURLConnection.HTTP_OK || checkStringStatus){
    	                result = true;
    	            }else{
    	                Log.e("ApiConnect", "Unable to upload, response code: " + response_code + ", responseMessage: " + EntityUtils.toString(response.getEntity()));
    	            }
                }
                
            }catch(Exception ex){
				Log.e("ApiConnect", "Unable to upload: " + ex.getMessage());
				ex.printStackTrace();
            }
            return result;
	}
	
	/**
	 * Posts the bytes as a multipart part named "thumb" with the file name "thumbnail.jpg". It
	 * returns true only for status 200 and never reads the reply body.
	 */
	public boolean upload(byte[] thumbnail, String uploadUrl, String contentType) throws IOException{
		        boolean result = false;
	            try{
					
	            	HttpClient httpclient = new DefaultHttpClient();
	                ByteArrayBody bab = new ByteArrayBody(thumbnail, contentType,"thumbnail.jpg");
	                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	                reqEntity.addPart("thumb", bab);
	                HttpPost httppost = new HttpPost(uploadUrl);
	
	                httppost.setEntity(reqEntity);
	                HttpResponse response = httpclient.execute(httppost);
	                
	                int response_code = response.getStatusLine().getStatusCode();
	                if (response_code == HttpURLConnection.HTTP_OK){
	                	result = true;
	                }
	                
	            }catch(Exception ex){
					ex.printStackTrace();
	            }
	            return result;
	}
	
	private static String readStream(InputStream in) {
	  BufferedReader reader = null;
	  StringBuilder data = new StringBuilder();
	  try {
	    reader = new BufferedReader(new InputStreamReader(in));
	    String line = "";
	    while ((line = reader.readLine()) != null) {
	      data.append(line);
	    }
	  } catch (IOException e) {
	    e.printStackTrace();
	  } finally {
	    if (reader != null) {
	      try {
	        reader.close();
	      } catch (IOException e) {
	         e.printStackTrace();
	      }
	    }
	  }
	  return data.toString();
	}
	
	/**
	 * Joins the lines with a '\n' after each one, so the text always ends in a newline. It closes
	 * the given stream in all cases, and a read error returns the text read so far.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
			e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
				e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Posts the contacts JSON to the "syncContacts" function with the stored session cookie and
	 * reads the reply text. It returns null in every case, and any exception is swallowed.
	 */
	public String postContacts(FragmentActivity activity, String packJsonElement){
		try{
			// URL-encoding turns the JSON into plain ASCII, so the later getBytes() produces the
			// same bytes under any default charset.
			String data = URLEncoder.encode(packJsonElement.toString(), "UTF-8");
			
			URL url = new URL(Const.Url.getFunctionsUrl(activity) + "syncContacts");
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
	        httpcon.setRequestMethod("POST");
			httpcon.setDoOutput(true);
	        
			String cookie = CookiesUtil.getInstance().loadCookie(activity, "cookie");
		
			httpcon.setRequestProperty("Cookie", cookie);
	        httpcon.setRequestProperty("Content-type", "image/png"); 
	        
	        byte[] outputBytes = data.getBytes();
			// The chunk length is set to the whole payload size, so the body goes out as a single
			// chunk.
			httpcon.setChunkedStreamingMode(outputBytes.length);
			OutputStream os = httpcon.getOutputStream();
			os.write(outputBytes);
			
			os.flush();
			os.close();
			
	        httpcon.connect();
	
	        httpcon.getResponseCode(); 
	        
	        // Reading the input stream makes the request finish; the collected text in sb is not
	        // returned.
	        BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
	        StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line+"\n");
            }
            br.close();
	        
            httpcon.disconnect();
			
		}catch(Exception e){
			
		}
		return null;
	}
}

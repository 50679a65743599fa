/*
 * Makes HTTP calls to a server. GET helpers attach a stored session cookie and save a login cookie
 * from the response, then return the body as JSON, as raw text, as a key/value map, or as a start
 * URL read from XML. Other methods send multipart uploads of a file or a byte array, and POST
 * contact data. The cookie is shared through CookiesUtil under the key "cookie", so once a GET
 * receives the login cookie, later GETs and postContacts send it. Each call builds its own client.
 * Failures are logged or printed and returned as null, an empty or partial map, or false instead
 * of being thrown.
 */
package com.pelsavia.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelsavia.api.models.StartXmlRoot;
import com.pelsavia.utils.CookiesUtil;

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

public class ApiConnect {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ApiConnect sInstance = null;

    /**
     * Private, so an instance can only be obtained through getInstance.
     */
    private ApiConnect() {

    }

    public static ApiConnect getInstance() {
        if (sInstance == null) {
            sInstance = new ApiConnect();
        }

        return sInstance;
    }

    /**
     * Returns the response body parsed as a JSONObject. Returns null when the response has no
     * entity or when any step throws, such as a network error or a body that is not valid JSON.
     */
    public JSONObject httpGet(Context context, UrlGenerator urlGen) {

        // prepare the url
        String url = urlGen.getUrl().replaceAll(" ", "%20");

        JSONObject obj = null;
        InputStream instream = null;
        String result = null;

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        HttpResponse response;


        try {
            httpget = new HttpGet(url);

            // load cookies
            String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
            // A cookie is sent only if one was saved by an earlier response, so the first request
            // goes out without one.
            if (cookie != null) {

                // if cookie found -> add it to the request header
                httpget.setHeader("Cookie", cookie);

            }



            // execute request and get response
            response = httpclient.execute(httpget);

            // get response cookies
            Header[] cookies = response.getHeaders("Set-Cookie");
            // Only the first Set-Cookie header is checked. If it mentions the login cookie, only
            // the text before its first ';' is stored, replacing any earlier value; for example
            // "videocloud_login=abc; Path=/" is saved as "videocloud_login=abc".
            if (cookies.length > 0 && cookies[0].getValue().contains("videocloud_login")) {

                String[] cookiesEqual = cookies[0].getValue().split(";");

                // save login videocloud cookie only
                CookiesUtil.getInstance().saveCookie(context, "cookie", cookiesEqual[0]);

            }

            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {

                instream = httpEntity.getContent();

                // The helper adds a '\n' after each line it reads, so the JSON text keeps its line
                // breaks.
                result = convertStreamToString(instream);
                // Logs the whole response body at verbose level.
                Log.v("ApiConnect", result);
                obj = new JSONObject(result);

                instream.close();
            }
        }
        catch (Exception e) {
            Log.e("ApiConnect", e.toString());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Uses the same cookie handling as the JSON variant but returns the body text unparsed.
     * Returns null when there is no entity or the request fails.
     */
    public String httpGet(Context context, String url) {

        // prepare the url
        url = url.replaceAll(" ", "%20");

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        HttpResponse response;


        try {
            httpget = new HttpGet(url);

            // load cookies
            String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
            if (cookie != null) {

                // if cookie found -> add it to the request header
                httpget.setHeader("Cookie", cookie);

            }

            // execute request and get response
            response = httpclient.execute(httpget);

            // get response cookies
            Header[] cookies = response.getHeaders("Set-Cookie");
            if (cookies.length > 0 && cookies[0].getValue().contains("videocloud_login")) {

                String[] cookiesEqual = cookies[0].getValue().split(";");

                // save login videocloud cookie only
                CookiesUtil.getInstance().saveCookie(context, "cookie", cookiesEqual[0]);
            }

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                return EntityUtils.toString(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a body such as "a=1&b=2" into the map {a=1, b=2}, with no URL-decoding. A duplicate
     * key keeps the later value.
     */
    public HashMap<String, String> httpGetSettings(Context context, UrlGenerator urlGen) {

        // prepare the URL
        String url = urlGen.getUrl().replaceAll(" ", "%20");

        HashMap<String, String> map = new HashMap<String, String>();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget;
        HttpResponse response;


        try {
            httpget = new HttpGet(url);

            // load cookies
            String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
            if (cookie != null) {

                // if cookie found -> add it to the request header
                httpget.setHeader("Cookie", cookie);

            }

            // execute request and get response
            response = httpclient.execute(httpget);

            // get response cookies
            Header[] cookies = response.getHeaders("Set-Cookie");
            if (cookies.length > 0 && cookies[0].getValue().contains("videocloud_login")) {

                String[] cookiesEqual = cookies[0].getValue().split(";");

                // save login videocloud cookie only
                CookiesUtil.getInstance().saveCookie(context, "cookie", cookiesEqual[0]);

            }

            // get response entity and create map from it
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity);
            String[] pairs = result.split("&");
            for (String pair : pairs) {

                // For "k=a=b" only "a" is stored. A pair with no '=' throws an index exception,
                // which is caught, so the map returned holds only the pairs parsed before it.
                String[] current = pair.split("=");
                map.put(current[0], current[1]);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;

    }

    /**
     * Sends no cookie and saves none. Returns the StartURL value from the XML body with a trailing
     * '/' added, or null if the request or parsing fails.
     */
    public String httpGetStartXml(String url) {

        // prepare the URL
        url = url.replaceAll(" ", "%20");

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        HttpResponse response;
        String startUrl = null;


        try {

            response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String data = EntityUtils.toString(entity);

            // Strips any characters before the first '<' so Persister receives XML. If the body
            // has no '<' at all, it shrinks to "" and substring(1) then throws; the exception is
            // caught and the method returns null.
            while (!data.startsWith("<")) {

                data = data.substring(1);
            }

            Persister serializer = new Persister();
            StartXmlRoot startXml = serializer.read(StartXmlRoot.class, data);
            startUrl = startXml.getStartURL();

            // if there is a start url -> add '/' at the end
            if (startUrl != null && !startUrl.equalsIgnoreCase("")) {

                if (!startUrl.endsWith("/")) {

                    startUrl += "/";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return startUrl;
    }

    /**
     * With checkStringStatus set, returns true only when the body lacks "No Thumb" and contains
     * "UPLOAD OK" or the status is 200. Without it, returns true when the status is 200.
     */
    public boolean upload(String filepath, String partName, String urlServer, String mimeType, boolean checkStringStatus) throws IOException {

        try {
            HttpClient httpclient = new DefaultHttpClient();

            FileBody fileBody = new FileBody(new File(filepath),
                    mimeType);

            MultipartEntity reqEntity = new MultipartEntity();

            // The whole file is sent as a single multipart part named partName.
            reqEntity.addPart(partName, fileBody);
            HttpPost httppost = new HttpPost(urlServer);
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            int response_code = response.getStatusLine().getStatusCode();

            Log.v("Lion", "response code: " + response_code);

            if (checkStringStatus) {

                // The body is read only in string-check mode, and it is also logged.
                String responseMessage = EntityUtils.toString(response.getEntity());
                Log.v("Lion", "response string: " + responseMessage);

                if (!responseMessage.contains("No Thumb")) {
                    if (responseMessage.contains("UPLOAD OK") || response_code == HttpURLConnection.HTTP_OK) {

                        return true;
                    }
                }
            }
            else if(checkStringStatus || response_code != HttpURLConnection.HTTP_OK) {

                String unableToUploadMessage = EntityUtils.toString(response.getEntity());
                Log.e("ApiConnect", "Unable to upload, response code: " + response_code + ", responseMessage: " + unableToUploadMessage);
            }
            else {

                return true;
            }

        } catch (Exception ex) {

            Log.e("ApiConnect", "Unable to upload: " + ex.getMessage());
            ex.printStackTrace();
        }

        // Reached on a non-200 status, on a failed string check, or after any exception.
        return false;
    }


    /**
     * Sends the bytes as a part named "thumb" with the file name "thumbnail.jpg", in
     * browser-compatible multipart mode. Returns true only on status 200; any exception gives
     * false.
     */
    public boolean upload(byte[] data, String urlServer, String mimeType) throws IOException {

        try {
            HttpClient httpclient = new DefaultHttpClient();

            ByteArrayBody bab = new ByteArrayBody(data, mimeType, "thumbnail.jpg");
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("thumb", bab);

            HttpPost httppost = new HttpPost(urlServer);
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

                return true;
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return false;
	}

	/**
	 * Joins all lines with no separators between them, then closes the reader even if reading
	 * fails. Whatever was read before an IOException is still returned.
	 */
	private static String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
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
		return builder.toString();
	}

	
/**
 * Unlike readStream, this appends '\n' after each line and closes the given stream in finally. A
 * read error returns the text read up to that point.
 */
private static String convertStreamToString(InputStream is) {
		
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	StringBuilder sb = new StringBuilder();
	String line = null;
	try {                                 
	  
		while ((line = reader.readLine()) != null) {
	          
			sb.append(line + "\n");           
		}       
	} 	catch (IOException e) {
			e.printStackTrace();
    }
    finally {
    	try {
    		is.close();
    	}
    	catch (IOException e){
    		e.printStackTrace();
    	}
    }
  return sb.toString();
  
}
	

	/**
	 * Sends obj to the functions URL plus "syncContacts" together with the stored cookie. The
	 * response is read and then dropped, every exception is ignored, and the method returns null
	 * in all cases.
	 */
	public String postContacts(FragmentActivity context,String obj){
		
		try {
					
				// The whole string is URL-encoded as UTF-8 and sent as the raw body, with no form
				// field name.
				String data = URLEncoder.encode(obj.toString(), "UTF-8"); 
				
				String link = Const.Url.getFunctionsUrl(context) + "syncContacts";
				
				URL url = new URL(link);
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
				
				httpcon.setRequestMethod("POST");
				httpcon.setDoOutput(true);
				
				String cookie = CookiesUtil.getInstance().loadCookie(context, "cookie");
				httpcon.setRequestProperty("Cookie", cookie);
				httpcon.setRequestProperty("Content-type", "image/png");
				byte[] outputBytes = data.getBytes();
				
				// The chunk length equals the body length, so the body goes out in one chunk.
				httpcon.setChunkedStreamingMode(outputBytes.length);
				OutputStream os = httpcon.getOutputStream();
				os.write(outputBytes);
			    
				os.flush();
				os.close();
				httpcon.connect(); 
				
			    // Forces the request to complete. The status code itself is not used.
			    httpcon.getResponseCode();
		
			    BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = br.readLine()) != null) {
			        sb.append(line + "\n");
			    }
			    br.close();
			    httpcon.disconnect();
			    					    			    
		}
		catch (Exception e) {

		}
		
		// This is the only return in the method, so callers always receive null.
		return null;
	}
}

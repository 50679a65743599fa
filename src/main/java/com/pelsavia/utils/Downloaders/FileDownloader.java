package com.pelsavia.utils.Downloaders;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the public Downloads folder, so the file can be shared with other apps.
 * Callers take the result in onPostExecute: the file, or null when the download failed.
 */
public class FileDownloader extends AsyncTask<String, Void, File> {

	@Override
	protected File doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urls[0]);
			connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("FileDownloader", "Download failed with code " + connection.getResponseCode() + ": " + urls[0]);
				return null;
			}

			File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			directory.mkdirs();
			// e.g. ".../pictures/abc-low.jpg" is saved as "abc-low.jpg"
			File file = new File(directory, new File(url.getPath()).getName());

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			Log.e("FileDownloader", "Unable to download " + urls[0] + ": " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

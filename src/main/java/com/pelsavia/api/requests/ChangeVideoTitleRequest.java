/*
 * Fire-and-forget background task that renames a media item on the server through updateVideo; no
 * result or callback reaches the caller.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;

public class ChangeVideoTitleRequest extends AsyncTask<Void, Void, Void> {
    private Media mMedia;
    private String mNewTitle;
    private Context mContext;

    public ChangeVideoTitleRequest(Media media, String newTitle, Context context) {
        mMedia = media;
        mNewTitle = newTitle;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Uri.encode percent-escapes the title so characters such as spaces or & cannot break the
        // query; "a b" becomes "a%20b".
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "updateVideo", "title", Uri.encode(mNewTitle));
        urlGenerator.append("videoID", String.valueOf(mMedia.getMediaID()));
        ApiConnect.getInstance().httpGet(mContext, urlGenerator);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}

/*
 * Fire-and-forget background task that asks the server to remove one media item by its ID through
 * removeVideo; the reply is discarded and the caller gets no callback.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;

public class DeleteVideoRequest extends AsyncTask<Void, Void, Void> {
    private Media mMedia;
    private Context mContext;

    public DeleteVideoRequest(Media media, Context context) {
        mMedia = media;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // mMedia must be non-null, since its ID is read here on the background thread.
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "removeVideo", "videoID", String.valueOf(mMedia.getMediaID()));
        ApiConnect.getInstance().httpGet(mContext, urlGenerator);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}

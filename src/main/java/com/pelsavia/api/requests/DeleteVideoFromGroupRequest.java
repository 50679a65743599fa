/*
 * Fire-and-forget background task that calls removeVideoGroup to detach one media item from one
 * group, passing both IDs as strings; the reply is ignored and nothing is reported back.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;

public class DeleteVideoFromGroupRequest extends AsyncTask<Void, Void, Void> {
    private Media mMedia;
    private Group mGroup;
    private Context mContext;

    public DeleteVideoFromGroupRequest(Media media, Group group, Context context) {
        mMedia = media;
        mGroup = group;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // mGroup and mMedia must both be non-null, since their IDs are read here on the background
        // thread.
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "removeVideoGroup", "groupID", String.valueOf(mGroup.getGroupID()));
        urlGenerator.append("videoID", String.valueOf(mMedia.getMediaID()));
        ApiConnect.getInstance().httpGet(mContext, urlGenerator);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}

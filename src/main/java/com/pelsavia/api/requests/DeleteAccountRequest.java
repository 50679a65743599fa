/*
 * Background task that calls deleteUser for the current account and then calls the listener on the
 * UI thread. The reply reaches onPostExecute but is never checked, so the listener runs even when
 * the request failed or returned null.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;

import org.json.JSONObject;

public class DeleteAccountRequest extends AsyncTask<Void, Void, JSONObject> {

    private Context mContext;
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete();
    }

    public DeleteAccountRequest(Context context, OnCompleteListener listener){
        mContext = context;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "deleteUser");
        return ApiConnect.getInstance().httpGet(mContext, urlGenerator);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if(mListener != null){
            mListener.onComplete();
        }
    }
}

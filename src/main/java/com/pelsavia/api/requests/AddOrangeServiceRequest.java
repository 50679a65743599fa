/*
 * Background task that calls registerOrangePremium and reduces the reply's "status" to a result
 * code, which is passed to the listener on the UI thread.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrangeServiceRequest extends AsyncTask<Void, Void, AddOrangeServiceResultCode> {

    private Context mContext;
    private AddOrangeServiceRequest.onCompleteListener mListener;

    public interface onCompleteListener {
        void onComplete(AddOrangeServiceResultCode resultCode);
    }

    public AddOrangeServiceRequest(Context context, onCompleteListener listener){
        mContext = context;
        mListener = listener;
    }

    @Override
    protected AddOrangeServiceResultCode doInBackground(Void... params) {
        UrlGenerator urlGenerator = new UrlGenerator(mContext, "registerOrangePremium");
        JSONObject object = ApiConnect.getInstance().httpGet(mContext, urlGenerator);

        // Only "Not 4G" and "OK" map to their own codes. Any other status, a missing status key,
        // or a null reply (whose getString call throws and is caught below) gives ERROR.
        try {
            String status = object.getString("status");
            // Matching is exact and case-sensitive.
            if(status.equals("Not 4G")){
                return AddOrangeServiceResultCode.NOT_4G;
            } else if(status.equals("OK")){
                return AddOrangeServiceResultCode.OK;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return AddOrangeServiceResultCode.ERROR;
    }

    @Override
    protected void onPostExecute(AddOrangeServiceResultCode result) {
        super.onPostExecute(result);
        // With no listener the result code is dropped.
        if(mListener != null){
            mListener.onComplete(result);
        }
    }
}

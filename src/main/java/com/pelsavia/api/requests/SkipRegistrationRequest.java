package com.pelsavia.api.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.User;
import com.pelsavia.settings.ApplicationSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SkipRegistrationRequest extends AsyncTask<Void, Void, User> {
	
	public static interface OnCompleteListener {
		void onComplete(User user);
	}

	private Context mContext;
	private OnCompleteListener mListener;

	public SkipRegistrationRequest(Context context, OnCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected User doInBackground(Void... params) {

        String phoneNumber =  ApiConnect.getInstance().httpGet(mContext, "http://" + ApplicationSettings.getInstance(mContext).getServerAddress() + "/getorangenumber.php");


        if (phoneNumber != null && !phoneNumber.trim().equals("")) {

            JSONObject res = ApiConnect.getInstance().httpGet(mContext
                    ,(new UrlGenerator(mContext, "registerOrangeNetworkUser", "phoneNumber", phoneNumber)));

            User user = null;
            try {
                user = new User(res.getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return user;
        }
        return null;
	}

	@Override
	protected void onPostExecute(User user) {
		super.onPostExecute(user);

		if (mListener != null) {
			mListener.onComplete(user);
		}
	}

}

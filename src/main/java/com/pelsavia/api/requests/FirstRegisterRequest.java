/*
 * First registration step: a RegisterRequest whose reply, once back on the UI thread, either moves
 * the host activity on to verification or shows a try-later toast.
 */
package com.pelsavia.api.requests;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.RegisterBucket;
import com.pelsavia.app.register.OnRegisterChange;

import org.json.JSONObject;

public class FirstRegisterRequest extends RegisterRequest {
    private Context mContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The activity must implement OnRegisterChange, or the cast in onParse fails and the user sees
     * only the toast.
     */
    public FirstRegisterRequest(RegisterBucket bucket, FragmentActivity context) {
        super(context, bucket);
        mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        onParse(result);
    }

    private void onParse(JSONObject root){
        try {
            String resultString = null;
            if (root.has("status"))
                resultString = root.getString("status");
            // Only the exact status "VERIFY SENT" moves on. A missing status leaves resultString
            // null, so equals throws and the catch shows the same toast.
            if (resultString.equals("VERIFY SENT")) {
                ((OnRegisterChange) mContext).firstVerify();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.toast_try_later), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_try_later), Toast.LENGTH_LONG).show();
        }
    }
}

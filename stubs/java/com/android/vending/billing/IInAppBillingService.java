// Stand-in for the Google Play in-app billing v3 AIDL IInAppBillingService (no Play Store here): answers "unpaid".
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * Whatever binder the connection hands over (none under Robolectric, which connects with a
         * null binder), the answers come from the local unpaid store below.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new UnpaidStore();
        }

        /** A store where nothing has been bought and nothing can be bought. */
        private static final class UnpaidStore implements IInAppBillingService {

            private static final int RESULT_OK = 0;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;
            private static final String PRICE = "$0.99";

            private UnpaidStore() {
            }

            /** Lists every requested SKU with the same price. */
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
                        details.add(new JSONObject().put("productId", sku).put("price", PRICE).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            /** Buying is refused: billing unavailable, and no BUY_INTENT. */
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }

            /** Nothing is owned; one page, so no continuation token. */
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                return result;
            }
        }
    }
}

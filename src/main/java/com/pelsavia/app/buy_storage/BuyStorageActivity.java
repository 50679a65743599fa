/*
 * Shows the user's storage usage and sells two storage subscriptions through the In-app Billing
 * service. onCreate starts a usage request that fills the progress wheel, then binds the billing
 * service. When the connection arrives, a worker thread fetches subscription prices, marks the
 * ones already owned, and posts back to the main thread to set up the two buy buttons and close
 * the loading dialog. A button tap asks the service for a buy intent and launches it with
 * REQUEST_BUY. onActivityResult then handles the outcome, opening MainActivity and sending an
 * UpdateUserRequest on success. mService is shared by the connection callbacks, the worker thread
 * and the buy handler, and it is null before connection and after disconnection.
 */
package com.pelsavia.app.buy_storage;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.pelsavia.R;
import com.pelsavia.api.requests.GetTotalUsageRequest;
import com.pelsavia.api.requests.UpdateUserRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.app.ui_framework.views.ProgressWheel;
import com.pelsavia.settings.ApplicationSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyStorageActivity extends FragmentActivity {

    private static final String NEW_CAMRA_PRO = "camra_pro_100_giga.";
    /**
     * Compared in showProducts with the productId the billing service returns, so these must match
     * the store entries exactly, trailing dot included.
     */
    private static final String MONTHLY_PRODUCT = "camra_monthly_100_giga.";
    private static final String YEARLY_PRODUCT = "camra_pro_yearly";
    /**
     * Item type passed to getSkuDetails and getPurchases so that only subscriptions are queried.
     */
    public static final String SUBSCRIPTION_TYPE = "subs";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onDestroy unbinds only while
     * it is non-null.
     */
    private IInAppBillingService mService;

    /**
     * Replaced as a whole by the worker thread and read by showProducts only after the handler
     * post, so the main thread sees the finished list.
     */
    private ArrayList<Product> mProducts = new ArrayList<Product>();
    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread where views may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Shown in onCreate and dismissed only in showProducts, so it covers the screen until billing
     * data has been loaded.
     */
    private LoadingDialog mLoadingDialog;

    public static final int REQUEST_BUY = 1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_storage_activity);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);

        getSupportFragmentManager().beginTransaction().add(R.id.action_bar,
                HeaderFragment.createActionBar(getString(R.string.buy_storage_title), false, new HeaderFragment.ActionBarListener() {
                    @Override
                    public void onSettingsClicked() {}
                    @Override
                    public void onInternetModeActivated() {}
                })).commit();

        new GetTotalUsageRequest(this, new GetTotalUsageRequest.OnCompleteListener() {
            @Override
            public void onComplete(int totalUsage, int videosCount, int picturesCount) {
                // totalUsage is treated as a percentage: 25 shows as "25" and becomes 25 * 360 /
                // 100 = 90 degrees. Multiplying before dividing keeps small values such as 1 (3
                // degrees) from rounding down to zero.
                ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progressBar);
                progressWheel.setText(getString(R.string.buy_storage_percentage, String.valueOf(totalUsage)));
                // usage percentage mapped onto the wheel's 360 degrees
                progressWheel.setProgress(totalUsage * 360 / 100);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.terms_of_use_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTermsOfUse();
            }
        });

        // setPackage makes the intent explicit, which bindService requires on newer Android
        // versions. The rest of the setup continues in mServiceConn.onServiceConnected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Picks the terms page from the current user's isOrange flag; with no current user it falls
     * back to the second address.
     */
    private void gotoTermsOfUse() {
        Uri address;
        if (ApplicationSettings.getInstance(BuyStorageActivity.this).getCurrentUser() != null
                && ApplicationSettings.getInstance(BuyStorageActivity.this).getCurrentUser().isOrange())
            address = Uri.parse("http://storage.example/legal.html");
        else
            address = Uri.parse("http://storage.example/legal.php");

        Intent termsOfUseIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivity(termsOfUseIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mService != null)
            unbindService(mServiceConn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase flow's result is handled; a result without data, such as a dismissed
        // flow, is ignored.
        if (requestCode == REQUEST_BUY && data != null) {
            // A missing RESPONSE_CODE defaults to 0, which counts as success when resultCode is
            // also RESULT_OK.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK && responseCode == 0) {
                try {
                    dataSignature = "success";
                    MyMediaContentList.getInstance().isToastAfterBuy = true;
                    startActivity(new Intent(BuyStorageActivity.this, MainActivity.class));
                    new UpdateUserRequest(BuyStorageActivity.this, dataSignature).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                // Reached for a non-OK resultCode as well as for a non-zero billing code.
                Toast.makeText(this, "Failed with response code : " + responseCode,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Makes a blocking binder call, so it must run off the main thread. It returns an empty list
     * on a non-zero response or a RemoteException; a JSONException keeps the products parsed
     * before the bad entry.
     */
    private ArrayList<Product> getProducts() {
        ArrayList<Product> products = new ArrayList<Product>();

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("camra_monthly_100_giga.");
        skuList.add("camra_pro_yearly");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            // API version 3; the reply bundle carries RESPONSE_CODE and, on 0, a DETAILS_LIST of
            // JSON strings.
            Bundle skuDetails = mService.getSkuDetails(3,
                    getPackageName(), SUBSCRIPTION_TYPE, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                // Only productId and the store's formatted price string are kept from each entry.
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    products.add(new Product(sku, price));
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return products;
    }

    /**
     * Runs on the UI thread through mHandler. A button whose product was not returned keeps its
     * layout text and gets no listener. An owned product's button is disabled. The dialog is
     * dismissed even when the list is empty.
     */
    private void showProducts() {
        Button monthly = (Button) findViewById(R.id.buy_monthly);
        Button yearly = (Button) findViewById(R.id.buy_yearly);
        for (Product product : mProducts)
            if (product.name.equals(MONTHLY_PRODUCT)) {
                monthly.setEnabled(!product.isPurchased);
                monthly.setText(product.price);
                monthly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyProduct(MONTHLY_PRODUCT);
                    }
                });

            } else if (product.name.equals(YEARLY_PRODUCT)) {
                yearly.setEnabled(!product.isPurchased);
                yearly.setText(product.price);
                yearly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyProduct(YEARLY_PRODUCT);
                    }
                });
            }

        mLoadingDialog.dismiss();
    }

    /**
     * The SKU doubles as the developer payload. The purchase outcome arrives later in
     * onActivityResult under REQUEST_BUY.
     */
    private void buyProduct(String product) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    product, "subs", product);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // A refused request (e.g. billing unavailable) comes without a BUY_INTENT.
            if (pendingIntent == null) {
                Toast.makeText(this, "Failed with response code : " + buyIntentBundle.getInt("RESPONSE_CODE"),
                        Toast.LENGTH_LONG).show();
                return;
            }
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_BUY, new Intent(), 0, 0, 0);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through owned subscriptions until no continuation token comes back. If the first
     * response is non-zero, the token stays null and the loop ends with nothing marked.
     */
    private void getPurchasedItems(ArrayList<Product> products) {
        try {
            String continuationToken = null;
            // results are paged; keep asking until no continuation token is returned
            do {
                Bundle ownedItems = mService.getPurchases(3, getPackageName(),
                        SUBSCRIPTION_TYPE, continuationToken);

                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

                    continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // The data list and the SKU list are parallel, so index i names the same
                    // purchase in both. A SKU that appears twice simply sets the flag again.
                    for (int i = 0; i < purchaseDataList.size(); ++i)
                        for (Product product : products)
                            if (product.name.equals(ownedSkus.get(i)))
                                product.isPurchased = true;
                }
            } while (continuationToken != null);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks arrive on the main thread, so the billing queries are moved to a separate
     * thread.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

            // getProducts must run before getPurchasedItems because the purchased flags are set on
            // the list it returns. The UI update is posted only after both have finished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mProducts = getProducts();
                    getPurchasedItems(mProducts);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProducts();
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * One subscription: its SKU, its display price, and whether the user already owns it, which
     * starts as false.
     */
    private class Product {
        private Product(String name, String price) {
            this.name = name;
            this.price = price;
            this.isPurchased = false;
        }

        public String name;
        public String price;
        public boolean isPurchased;
    }
}

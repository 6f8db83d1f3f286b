/*
 * Receives AppsFlyer subscription validation results and only logs them, using the same
 * PurchaseClient tag as the in-app listener: info on success, error on failure.
 */
package unnamed;

import android.util.Log;

import com.appsflyer.api.PurchaseClient;

import java.util.Map;

public class SubscriptionValidationListener implements PurchaseClient.SubscriptionPurchaseValidationResultListener {

    @Override
    public void onResponse(Map<String, ?> result) {
        Log.i("PurchaseClient", "Subscription validation: " + result);
    }

    @Override
    public void onFailure(String result, Throwable error) {
        Log.e("PurchaseClient", "Subscription validation failed: " + result, error);
    }
}

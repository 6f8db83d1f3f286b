/*
 * Receives AppsFlyer in-app purchase validation results and only logs them: the result map on
 * success, and the message with its throwable on failure.
 */
package unnamed;

import android.util.Log;

import com.appsflyer.api.PurchaseClient;

import java.util.Map;

public class InAppValidationListener implements PurchaseClient.InAppPurchaseValidationResultListener {

    @Override
    public void onResponse(Map<String, ?> result) {
        Log.i("PurchaseClient", "In-app validation: " + result);
    }

    @Override
    public void onFailure(String result, Throwable error) {
        Log.e("PurchaseClient", "In-app validation failed: " + result, error);
    }
}

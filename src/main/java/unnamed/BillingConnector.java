/*
 * Wraps one BillingClient and acts as its connection-state listener, only logging setup results
 * and disconnects. The static instance field is not assigned here; PaymentSystem reads it and
 * passes this object to startConnection as the listener.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;

/**
 * The process's one connection to the store's billing service.
 */
public class BillingConnector implements BillingClientStateListener {

    public static BillingConnector instance;

    public final BillingClient billingClient;

    public BillingConnector(Context context) {
        billingClient = new BillingClient(context);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.i("BillingConnector", "Billing setup finished: " + responseCode);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i("BillingConnector", "Billing service disconnected");
    }
}

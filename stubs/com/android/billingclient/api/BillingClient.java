// Stand-in for the Play Billing library's client. It answers unpaid: it reports the connection and
// owns no purchase.
package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

public class BillingClient {

    public static final int OK = 0;

    private boolean ready;

    public BillingClient(Context context) {
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i("BillingClient", "startConnection");
        ready = true;
        listener.onBillingSetupFinished(OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        Log.i("BillingClient", "endConnection");
        ready = false;
    }
}

/*
 * Opens and closes the billing connection held in BillingConnector.instance, which must be set
 * before init or destroy is called; init connects only while the client is not ready.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;

/**
 * The Google Play payment system, through the shared billing connection.
 */
public class PaymentSystem {

    public String getName() {
        return "google_play";
    }

    public void init() {
        BillingClient client = BillingConnector.instance.billingClient;
        if (!client.isReady()) {
            client.startConnection(BillingConnector.instance);
        }
    }

    public void destroy() {
        BillingConnector.instance.billingClient.endConnection();
    }
}

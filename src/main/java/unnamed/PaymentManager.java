/*
 * Holds a list of exactly one PaymentSystem, built once at construction; getPaymentSystems returns
 * that same singleton list, so adding to or removing from it throws UnsupportedOperationException.
 */
package unnamed;

import com.renlano.client.android.app.BaseApplication;

import java.util.Collections;
import java.util.List;

/**
 * The application's payment systems: Google Play's.
 */
public class PaymentManager {

    private final List<PaymentSystem> paymentSystems;

    public PaymentManager(BaseApplication application) {
        paymentSystems = Collections.singletonList(new PaymentSystem());
    }

    public List<PaymentSystem> getPaymentSystems() {
        return paymentSystems;
    }
}

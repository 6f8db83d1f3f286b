// Stand-in for the AppsFlyer purchase connector: it logs how it is set up. With the billing stand-in
// no purchase is ever made, so it has no transaction to validate.
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class PurchaseClient {

    private final Builder builder;

    private PurchaseClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * Only logs the settings; the real connector observes Play Billing purchases and sends
     * validation results to the listeners, which this stub never calls.
     */
    public void startObservingTransactions() {
        Log.i("PurchaseClient", "startObservingTransactions store=" + builder.store
                + " subscriptions=" + builder.logSubscriptions + " inApps=" + builder.autoLogInApps
                + " sandbox=" + builder.sandbox);
    }

    public interface SubscriptionPurchaseValidationResultListener {
        void onResponse(Map<String, ?> result);

        void onFailure(String result, Throwable error);
    }

    public interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ?> result);

        void onFailure(String result, Throwable error);
    }

    public static final class Builder {

        final Store store;
        boolean logSubscriptions;
        boolean autoLogInApps;
        boolean sandbox;
        SubscriptionPurchaseValidationResultListener subscriptionListener;
        InAppPurchaseValidationResultListener inAppListener;

        public Builder(Context context, Store store) {
            this.store = store;
        }

        public Builder logSubscriptions(boolean value) {
            logSubscriptions = value;
            return this;
        }

        public Builder autoLogInApps(boolean value) {
            autoLogInApps = value;
            return this;
        }

        public Builder setSandbox(boolean value) {
            sandbox = value;
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            subscriptionListener = listener;
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            inAppListener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}

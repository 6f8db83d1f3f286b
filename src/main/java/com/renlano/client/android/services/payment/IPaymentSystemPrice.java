package com.renlano.client.android.services.payment;

import android.content.Context;

/**
 * A price as a payment system reports it.
 */
public interface IPaymentSystemPrice {

    String getPriceText(Context context);
}

/*
 * Callback for a payment result: an order id, or an error text.
 */
package com.e510.chill.view.activity;

public interface PaymentListener {
    void onPaymentReceived(String orderId);

    void onPaymentError(String error);
}

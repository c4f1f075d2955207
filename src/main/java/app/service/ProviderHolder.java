/*
 * Lazily creates an AppPayment as the shared PaymentSession on the first getInstance; reset drops
 * it so the next call builds a new one.
 */
package app.service;

import app.payment.PaymentSession;

import payment.AppPayment;

public class ProviderHolder {
    private static PaymentSession instance;

    public static PaymentSession getInstance() {
        if (instance == null) {
            instance = new AppPayment();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }
}

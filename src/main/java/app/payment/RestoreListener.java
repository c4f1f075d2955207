package app.payment;

/**
 * Passed to PaymentSession.restore, which restores the purchases made earlier with the store.
 * Callers pass it without callbacks, so it declares none.
 */
public interface RestoreListener {

}

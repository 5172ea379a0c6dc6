package com.norlavex.socialization.interfaces;

/**
 * Outcome of one payment of a pay service, on the UI thread: finished (paid and confirmed by the
 * platform server), cancelled (the store reports it unpaid) or error.
 */
public interface OnAGSPayCallback {
    /**
     * Reached only after the platform server confirmed the payment.
     */
    void onPayFinish();

    void onPayCancel();

    void onPayError();
}

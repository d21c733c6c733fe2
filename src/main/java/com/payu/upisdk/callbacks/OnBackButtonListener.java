package com.payu.upisdk.callbacks;

/**
 * Told when the back key is pressed on the SDK's screen.
 */
public interface OnBackButtonListener {
    void onBackButtonClicked();
}

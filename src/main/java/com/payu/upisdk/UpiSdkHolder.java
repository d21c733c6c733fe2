package com.payu.upisdk;

import android.view.View;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.wrapper.PaymentOptionWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared state of the SDK, read and written by every part of a payment.
 */
public final class UpiSdkHolder {

    public static final UpiSdkHolder instance = new UpiSdkHolder();

    public UpiConfig upiConfig;
    public PayUUPICallback upiCallback;
    public View progressDialogCustomView;
    /**
     * The gateway's verify URL of the payment under way.
     */
    public String returnUrl;
    /**
     * The Samsung Pay bridge that ran the last availability check.
     */
    public PaymentOptionWrapper paymentWrapper;
    /**
     * Payment names that passed an availability check.
     */
    public final Set<String> paymentNames = new HashSet<>();
    /**
     * The app chooser whose typed VPA UpiWrapper.verifyVpa checks.
     */
    public IValidityCheck vpaValidityCheck;
}

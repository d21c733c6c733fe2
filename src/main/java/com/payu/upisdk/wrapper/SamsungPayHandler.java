/*
 * Turns the Samsung Pay module's reflective callbacks into SDK callback calls and shared SDK
 * state. Each call is matched case-insensitively on the method name. Payment success and failure
 * forward args[0] as a string. Initialisation success records the option and makes the bridge the
 * holder's active payment wrapper, and initialisation failure drops the option name. Unrecognised
 * method names do nothing, and every call returns null.
 */
package com.payu.upisdk.wrapper;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.ClassNameLogHelper;
import com.payu.upisdk.util.PayULogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Receives the Samsung Pay wrapper's callbacks, which are dispatched by method name.
 */
public final class SamsungPayHandler implements InvocationHandler {
    /**
     * Read on every dispatch rather than copied, so the callback used is whichever one the bridge
     * holds at that moment.
     */
    public final SamsungPayBridge bridge;

    public SamsungPayHandler(SamsungPayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equalsIgnoreCase("onSamsungPaySuccess")) {
            StringBuilder message = new StringBuilder("Class Name: ");
            message.append(SamsungPayHandler.class.getCanonicalName()).append("Sampay PAYMENT_OPTION_SUCCESS");
            PayULogger.log(message.toString());

            PayUUPICallback callback;
            if ((callback = this.bridge.callback) != null) {
                // Appending an empty string gives the string form of any first argument type.
                callback.onPaymentSuccess(args[0] + "", null);
            }
        } else {
            PayUUPICallback callback;
            if (method.getName().equalsIgnoreCase("onSamsungPayFailure")) {
                if ((callback = this.bridge.callback) != null) {
                    callback.onPaymentFailure(args[0] + "", null);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {
                StringBuilder message = new StringBuilder("Class Name: ");
                message.append(SamsungPayHandler.class.getCanonicalName()).append("Sampay ispaymentoption available init sucess upidk samsung");
                PayULogger.log(message.toString());
                // The option name is added only when a callback exists, but the bridge becomes the
                // holder's payment wrapper either way.
                if (this.bridge.callback != null) {
                    UpiSdkHolder.instance.paymentNames.add(PaymentOption.SAMSUNGPAY.getPaymentName());
                }

                UpiSdkHolder.instance.paymentWrapper = this.bridge;
                if ((callback = this.bridge.callback) != null) {
                    callback.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationFailure")) {
                StringBuilder message = new StringBuilder("Class Name: ");
                PayULogger.log(ClassNameLogHelper.appendClassName(SamsungPayHandler.class, message, "Sampay ispaymentoption available init failure upidk sam wrapper 0: ").append(args[0]).append("  1:").append(args[1]).toString());
                if ((callback = this.bridge.callback) != null) {
                    callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                }

                // Runs after the callback is notified, whether or not a callback is set.
                UpiSdkHolder.instance.paymentNames.remove(PaymentOption.SAMSUNGPAY.getPaymentName());
            }
        }

        return null;
    }
}

/*
 * Turns calls coming from the reflectively loaded GPay object into merchant callbacks. invoke
 * picks a branch by method name, ignoring case, so "ONPAYMENTSUCCESS" still matches
 * onPaymentSuccess. Each branch first records an analytics event through
 * GPayPaymentWrapper.logTransaction, then forwards to wrapper.callback when one is set. The two
 * initialisation branches also add or remove the TEZ payment name in the shared
 * UpiSdkHolder.instance.paymentNames, so that collection follows the latest availability result.
 * Any other method name falls through and nothing happens.
 */
package com.payu.upisdk.wrapper;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.UpiSdkHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class GPayCallbackHandler implements InvocationHandler {
    /**
     * Back-reference to the owning wrapper. Its callback is read on every call rather than
     * captured here, so a callback set later by checkPaymentAvailability or startPayment is still
     * reached.
     */
    public final GPayPaymentWrapper wrapper;

    public GPayCallbackHandler(GPayPaymentWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] objects) {

        // Payment success
        if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "success_transaction_upi_sdk_gpay");

            if (wrapper.callback != null) {
                // Both arguments are turned into strings by concatenation, so a null argument
                // arrives as the text "null". Fewer than two arguments makes this throw
                // ArrayIndexOutOfBoundsException.
                wrapper.callback.onPaymentSuccess(objects[0] + "", objects[1] + "");
            }

        }
        // Payment failure
        else if (method.getName().equalsIgnoreCase("onPaymentFailure")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "failure_transaction_upi_sdk_gpay");

            PayULogger.log("Classname :"+GPayCallbackHandler.class.getCanonicalName() + " PAYMENT_OPTION_FAILURE");
            if (wrapper.callback != null) {
                wrapper.callback.onPaymentFailure(objects[0] + "", objects[1] + "");
            }

        }else if (method.getName().equalsIgnoreCase("onPaymentInitialisationSuccess")) {

            PayULogger.log("Class Name: " + GPayCallbackHandler.class.getCanonicalName() + "ispaymentoption available init sucess upidk GpayWrapper");

            GPayPaymentWrapper.logTransaction(this.wrapper, "onPaymentInitialisationSuccess");

            if (wrapper.callback != null) {
                wrapper.callback.isPaymentOptionAvailable(true, PaymentOption.TEZ);
            }

            // Runs even when no callback is set, so the available-option list is updated
            // regardless of the merchant listener.
            UpiSdkHolder.instance.paymentNames.add(PaymentOption.TEZ.getPaymentName());

        } else if (method.getName().equalsIgnoreCase("onPaymentInitialisationFailure")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "onPaymentInitialisationFailure");

            PayULogger.log("Class Name: " + GPayCallbackHandler.class.getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + wrapper.callback);
            PayULogger.log("Class Name: " + GPayCallbackHandler.class.getCanonicalName() + "Value " + objects[0] + "");

            if (wrapper.callback != null) {
                wrapper.callback.isPaymentOptionAvailable(false, PaymentOption.TEZ.getPaymentName());
            }

            // Undoes the add made on initialisation success.
            UpiSdkHolder.instance.paymentNames.remove(PaymentOption.TEZ.getPaymentName());
        } else if (method.getName().equalsIgnoreCase("onGpayErrorReceived")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "onGpayErrorReceived");


            PayULogger.log("Class Name: " + GPayCallbackHandler.class.getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + wrapper.callback);
            PayULogger.log("Class Name: " + GPayCallbackHandler.class.getCanonicalName() + "Value " + objects[0] + "");

            if (wrapper.callback != null) {
                // The first argument must be an Integer error code. Any other type makes this cast
                // throw ClassCastException, which leaves invoke.
                wrapper.callback.onUpiErrorReceived((Integer) objects[0], objects[1] + "");
            }

        } else if (method.getName().equalsIgnoreCase("onBackApprove")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "onBackApprove");

            if (wrapper.callback != null) {
                wrapper.callback.onBackApprove();
            }

        } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "onBackDismiss");

            if (wrapper.callback != null) {
                wrapper.callback.onBackDismiss();
            }

        } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {

            GPayPaymentWrapper.logTransaction(this.wrapper, "onPaymentTerminate");

            if (wrapper.callback != null) {
                wrapper.callback.onPaymentTerminate();
            }

        }

        // Every branch returns null, so the caller gets no result value from any callback.
        return null;
    }
}

/*
 * Translates calls from the reflectively loaded PhonePe object into merchant callbacks, matching
 * method names without regard to case. Each recognised call records an analytics event through
 * PhonePePaymentWrapper.logTransaction and forwards to wrapper.callback if one is set. The
 * initialisation results also add or remove the PhonePe payment name in the shared
 * UpiSdkHolder.instance.paymentNames. Names not listed are ignored, and invoke returns null in
 * every case.
 */
package com.payu.upisdk.wrapper;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.UpiSdkHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class PhonePeCallbackHandler implements InvocationHandler {

    /**
     * Read on each call, so the callback that is current at that moment is the one used.
     */
    public final PhonePePaymentWrapper wrapper;

    public PhonePeCallbackHandler(PhonePePaymentWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] objects) {

        // Only the onPaymentOption... spellings, in any case, reach the success and failure
        // branches; plain onPaymentSuccess falls through.
        if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
            PhonePePaymentWrapper.logTransaction(this.wrapper, "success_transaction_upi_sdk_phonepe");

            if (wrapper.callback != null) {
                // Both values are stringified by concatenation, turning null into "null". Fewer
                // than two arguments throws ArrayIndexOutOfBoundsException.
                wrapper.callback.onPaymentSuccess(objects[0] + "", objects[1] + "");
            }

        }
        else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {

            PhonePePaymentWrapper.logTransaction(this.wrapper, "failure_transaction_upi_sdk_phonepe");

            PayULogger.log("Classname :"+ PhonePeCallbackHandler.class.getCanonicalName() + " PAYMENT_OPTION_FAILURE");
            if (wrapper.callback != null) {
                wrapper.callback.onPaymentFailure(objects[0] + "", objects[1] + "");
            }

        }else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {

            PhonePePaymentWrapper.logTransaction(this.wrapper, "onPaymentOptionInitialisationSuccess");

            PayULogger.log("Class Name: " + PhonePeCallbackHandler.class.getCanonicalName() + "ispaymentoption available init sucess upidk phonepewrapper");

            if (wrapper.callback != null) {
                wrapper.callback.isPaymentOptionAvailable(true, PaymentOption.PHONEPE);
            }

            // Updated whether or not a callback is registered, which keeps the shared list in step
            // with the last initialisation result.
            UpiSdkHolder.instance.paymentNames.add(PaymentOption.PHONEPE.getPaymentName());

        } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {

            PhonePePaymentWrapper.logTransaction(this.wrapper, "onPaymentOptionInitialisationFailure");

            PayULogger.log("Class Name: " + PhonePeCallbackHandler.class.getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk phonepewrapper cbListerenr " + wrapper.callback);
            // Reads objects[0], so this call needs at least one argument even when no callback is
            // set.
            PayULogger.log("Class Name: " + PhonePeCallbackHandler.class.getCanonicalName() + "Value " + objects[0] + "");

            if (wrapper.callback != null) {
                wrapper.callback.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
            }

            UpiSdkHolder.instance.paymentNames.remove(PaymentOption.PHONEPE.getPaymentName());
        } else if (method.getName().equalsIgnoreCase("onBackApprove")) {

            // Back events carry no arguments; they are only logged and passed on.
            PhonePePaymentWrapper.logTransaction(this.wrapper, "onBackApprove");

            if (wrapper.callback != null) {
                wrapper.callback.onBackApprove();
            }

        } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {

            PhonePePaymentWrapper.logTransaction(this.wrapper, "onBackDismiss");

            if (wrapper.callback != null) {
                wrapper.callback.onBackDismiss();
            }

        } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {

            PhonePePaymentWrapper.logTransaction(this.wrapper, "onPaymentTerminate");

            if (wrapper.callback != null) {
                wrapper.callback.onPaymentTerminate();
            }

        }

        return null;
    }

}

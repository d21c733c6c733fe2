/*
 * Connects the SDK's payment-option interface to a Samsung Pay module that is reached only through
 * reflection. checkPaymentAvailability loads the module class, builds it with this bridge's
 * SamsungPayHandler and asks it to check availability. The resulting instance is kept in
 * samsungWrapper. notifyActivity then calls makePayment on that same instance, so it depends on a
 * check having run first. Both methods refresh the callback from the SDK holder before calling
 * out, so that later module results go through the handler to the current callback.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.ClassNameLogHelper;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.UpiConstant;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class SamsungPayBridge extends PaymentOptionWrapper {
    /**
     * Passed to the module's constructor; it holds this bridge so it can read the bridge's
     * callback field when the module reports back.
     */
    public final SamsungPayHandler handler = new SamsungPayHandler(this);
    /**
     * Null until checkPaymentAvailability constructs the module, and replaced on each later
     * successful construction.
     */
    public Object samsungWrapper;

    @Override
    public final void checkPaymentAvailability(Context context, String storedPaymentOptionHash, String merchantKey, String userCredentials) {
        // Only a non-null holder callback replaces the current one, so a callback set earlier
        // survives when the holder has none.
        PayUUPICallback sdkCallback = UpiSdkHolder.instance.upiCallback;
        if (sdkCallback != null) {
            this.callback = sdkCallback;
        }

        try {
            // The Samsung Pay module is optional, so it is loaded and called through reflection.
            ClassLoader classLoader = SamsungPayBridge.class.getClassLoader();
            Class<?> wrapperClass = classLoader.loadClass("com.payu.samsungpay.SamsungWrapper");
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            // Allows the constructor to be used even when it is not public.
            constructor.setAccessible(true);
            this.samsungWrapper = constructor.newInstance(this.handler);
            Method checkMethod = this.samsungWrapper.getClass().getMethod("checkSamsungPayAvailability", String.class, String.class, String.class, Context.class);
            checkMethod.invoke(this.samsungWrapper, storedPaymentOptionHash, merchantKey, userCredentials, context);
        } catch (Exception e) {
            StringBuilder message = new StringBuilder("Class Name: ");
            PayULogger.log(ClassNameLogHelper.appendClassName(SamsungPayBridge.class, message, "Sampay ca exception ").append(e.getMessage()).toString());
        }
    }

    @Override
    public final void notifyActivity(Activity activity, String postData) {
        try {
            PayUUPICallback sdkCallback = UpiSdkHolder.instance.upiCallback;
            if (sdkCallback != null) {
                this.callback = sdkCallback;
            }

            // This needs a wrapper created by an earlier checkPaymentAvailability. Without one,
            // or when the module throws, the failure is logged and reported as 1021.
            Method makePaymentMethod = this.samsungWrapper.getClass().getMethod("makePayment", Activity.class, String.class);
            // These two log lines record the wrapper's public methods and their count before the
            // payment call.
            PayULogger.log(new StringBuilder("Class Name: ").append(SamsungPayBridge.class.getCanonicalName()).append("Sampay Methods").append(Arrays.toString(this.samsungWrapper.getClass().getMethods())).toString());
            PayULogger.log(new StringBuilder("Class Name: ").append(SamsungPayBridge.class.getCanonicalName()).append("Sampay Methods Length").append(this.samsungWrapper.getClass().getMethods().length).toString());
            makePaymentMethod.invoke(this.samsungWrapper, activity, postData);
        } catch (Exception e) {
            StringBuilder message = new StringBuilder("Class Name: ");
            PayULogger.log(ClassNameLogHelper.appendClassName(SamsungPayBridge.class, message, "makePayment exception ").append(e.getMessage()).toString());
            // With no callback set, the failure is only logged.
            if (this.callback != null) {
                this.callback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED, "Forget to call checkForPaymentAvailability " + PaymentOption.SAMSUNGPAY.getPaymentName());
            }
        }
    }
}

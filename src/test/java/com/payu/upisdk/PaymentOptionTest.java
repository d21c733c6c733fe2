/*
 * Drives the availability check through the Upi singleton and asserts on the strings the recording
 * callback appended to events, in order. A module option answers true only once its app package is
 * registered, and an unavailable answer registers no payment name. A module payment made after a
 * successful check reaches the gateway and comes back as a failure that carries the txnid from the
 * post data. A payment made without the check stops with error 1021.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.payu.upisdk.util.UpiConstant;

import org.junit.Test;

/**
 * Job 5 (check whether a payment option is available) and job 6 (pay through an optional module).
 */
public class PaymentOptionTest extends SdkTestBase {

    /**
     * Every check passes the same hash, key and user string, so the tests differ only in the
     * option and in which apps are installed.
     */
    private void check(PaymentOption paymentOption) {
        Upi.getInstance().checkForPaymentAvailability(merchant, paymentOption, callback, "hash", "K1", "K1:user");
    }

    @Test
    public void intentIsAvailableAtOnceAndPhonePeAsItsModuleAnswers() {
        check(PaymentOption.UPI_INTENT);
        assertEquals("isPaymentOptionAvailable:true:UPI_INTENT", events.get(0));

        installApp(UpiConstant.PACKAGE_ID_PHONEPE);
        check(PaymentOption.PHONEPE);
        assertEquals("isPaymentOptionAvailable:true:PHONEPE", events.get(1));
    }

    @Test
    public void moduleWithoutItsAppAnswersUnavailable() {
        check(PaymentOption.TEZ);
        assertEquals("isPaymentOptionAvailable:false:Tez", events.get(0));
        // The shared holder keeps a payment name only for an option that answered true.
        assertTrue(UpiSdkHolder.instance.paymentNames.isEmpty());
    }

    @Test
    public void phonePePaymentAfterTheCheckGetsTheModulesAnswer() {
        installApp(UpiConstant.PACKAGE_ID_PHONEPE);
        check(PaymentOption.PHONEPE);
        Upi.getInstance().makePayment(callback, merchant, config("PPINTENT"));
        String failure = waitFor("onPaymentFailure:");
        // postData numbers txnids from a counter shared across the class, so only the "T" prefix
        // is asserted.
        assertTrue(failure, failure.contains("\"txnid\":\"T"));
    }

    @Test
    public void samsungPayGetsThePostDataOfThePayment() {
        installApp("com.samsung.android.spay");
        check(PaymentOption.SAMSUNGPAY);
        assertEquals("isPaymentOptionAvailable:true:SAMSUNGPAY", events.get(0));
        Upi.getInstance().makePayment(callback, merchant, config("SAMPAY"));
        String failure = waitFor("onPaymentFailure:");
        assertTrue(failure, failure.contains("\"txnid\":\"T"));
    }

    @Test
    public void paymentWithoutTheCheckGives1021() {
        Upi.getInstance().makePayment(callback, merchant, config("PPINTENT"));
        // No check came first, so error 1021 is the first event recorded.
        assertEquals("onUpiErrorReceived:1021:Forget to call checkForPaymentAvailability for PPINTENT", events.get(0));
    }
}

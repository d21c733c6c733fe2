/*
 * Replaces UpiUtil.isPaymentOptionAvailable with a Robolectric shadow that returns false, so a
 * payment availability check behaves as if no optional module were loadable. The test expects the
 * module-missing error 1025 first and then an unavailable report for PHONEPE, in that order.
 * instrumentedPackages makes Robolectric instrument the util package so the shadow can take
 * effect.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;

import com.payu.upisdk.util.UpiUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Job 5 without the optional module on the class path: 1025 and unavailable.
 */
@Config(shadows = OptionalModuleAbsentTest.NoModules.class, instrumentedPackages = "com.payu.upisdk.util")
public class OptionalModuleAbsentTest extends SdkTestBase {

    /**
     * No optional module can be loaded.
     */
    @Implements(UpiUtil.class)
    public static class NoModules {
        /**
         * Replaces the real static method for every option, so each availability check in this
         * class sees the module as absent.
         */
        @Implementation
        public static boolean isPaymentOptionAvailable(PaymentOption option) {
            return false;
        }
    }

    @Test
    public void absentModuleGives1025AndUnavailable() {
        Upi.getInstance().checkForPaymentAvailability(merchant, PaymentOption.PHONEPE, callback, "hash", "K1", "K1:user");
        assertEquals("onUpiErrorReceived:1025:" + merchant.getString(R.string.payu_phonepe_module_is_not_imported), events.get(0));
        // The event names the option as PHONEPE, the same option passed in above.
        assertEquals("isPaymentOptionAvailable:false:PHONEPE", events.get(1));
    }
}

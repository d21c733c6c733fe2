/*
 * Drives Upi.makePayment with a parameter map built by the base class's params helper. A complete
 * INTENT map must open the SDK screen, with post data that carries the map's transaction id. Maps
 * that lack a key, the payment hash, the hashes map, a valid payment mode or a collect VPA must
 * each record an error with code 5001. The last test builds UpiConfigParser directly to see how
 * the isProduction and environment entries set the production flag. Each rejection test reads only
 * the first entry of the shared events list.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.payu.upisdk.parser.UpiConfigParser;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;

import java.util.HashMap;

/**
 * Job 2 (pay from a parameter map) and the rules of ParserValidator and UpiConfigParser.
 */
public class UpiConfigParserTest extends SdkTestBase {

    /**
     * Expects the payment to fail before any screen starts: the first event must be the error
     * callback with code 5001 and exactly this message, with name, code and message joined by
     * colons.
     */
    private void assertRejected(HashMap<String, Object> params, String message) {
        Upi.getInstance().makePayment(callback, merchant, params);
        assertEquals("onUpiErrorReceived:5001:" + message, events.get(0));
    }

    @Test
    public void parameterMapStartsTheIntentPayment() {
        installUpiApp("com.listed.upi");
        HashMap<String, Object> params = params("INTENT");
        Upi.getInstance().makePayment(callback, merchant, params);
        // makePayment returns before the SDK screen exists, so the test builds the screen and
        // waits for the chooser before it reads the parsed config.
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        waitForChooser(screen);
        assertEquals("INTENT", screen.upiConfig.getPaymentType());
        // The map's transaction_id entry shows up as txnid, so the parser renames map keys into
        // post-data field names.
        assertTrue(screen.upiConfig.getPayuPostData().contains("txnid=" + params.get("transaction_id")));
        assertEquals(params.get("transaction_id"), screen.paymentResponse.txnId);
    }

    @Test
    public void mapWithoutKeyIsRejected() {
        HashMap<String, Object> params = params("INTENT");
        params.remove("key");
        assertRejected(params, "Mandatory param key is missing");
    }

    @Test
    public void mapWithoutPaymentHashIsRejected() {
        HashMap<String, Object> params = params("INTENT");
        ((HashMap<?, ?>) params.get("hashes")).remove("payment");
        // Removing only the payment entry inside hashes gives a different message from removing
        // hashes itself (next test), so the check looks inside the nested map.
        assertRejected(params, "Mandatory param hashes->payment is missing");
    }

    @Test
    public void mapWithoutHashesIsRejected() {
        HashMap<String, Object> params = params("INTENT");
        params.remove("hashes");
        assertRejected(params, "Mandatory param hash is missing");
    }

    @Test
    public void paymentModeMustBeIntentUpiOrIntentTpv() {
        // Uppercase UPI is rejected, while lowercase upi passes this check as the collect mode in
        // the next test.
        assertRejected(params("UPI"), "Mandatory param payment mode is missing ( ex: INTENT | upi)");
    }

    @Test
    public void collectNeedsAVpa() {
        HashMap<String, Object> params = params("upi");
        params.remove("vpa");
        // Collect mode gets past the mode check, so the error here comes from the VPA check.
        assertRejected(params, "INVALID VPA");
    }

    @Test
    public void isProductionWinsOverEnvironment() {
        HashMap<String, Object> params = params("INTENT");
        // environment "0" gives production and "1" gives test; once isProduction is "true", it
        // sets production even with environment "1".
        params.put("environment", "0");
        assertTrue(new UpiConfigParser(params).buildUpiConfig().upiConfig.isProduction());
        params.put("environment", "1");
        assertFalse(new UpiConfigParser(params).buildUpiConfig().upiConfig.isProduction());
        params.put("isProduction", "true");
        assertTrue(new UpiConfigParser(params).buildUpiConfig().upiConfig.isProduction());
    }
}

/*
 * Checks UpiIntentHandler's static helpers, its verify request, and how Upi.makePayment and
 * makeSeamlessPayment refuse bad configs. verifyBody builds a handler for a given bankcode and
 * points its returnUrl at a local capture server. It then calls sendTxnStatus and returns the
 * first body the server receives, so the two flow tests compare the exact form body each bankcode
 * produces. The remaining tests read the shared events list, where each refused payment adds one
 * onUpiErrorReceived entry with its code and message.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upiintent.AppInfo;
import com.payu.upisdk.upiintent.NoOpFragmentListener;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment;
import com.payu.upisdk.upiintent.UpiIntentHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules of UpiIntentHandler: gateway answers, the verify request and the payment checks.
 */
public class UpiIntentHandlerTest extends SdkTestBase {

    /**
     * The body that sendTxnStatus posts to the return URL.
     */
    private String verifyBody(String bankcode) throws Exception {
        // A copy-on-write list, because the server's handler may add bodies from its own thread
        // while idleUntil reads the list.
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer returnUrl = captureServer(bodies);
        try {
            UpiIntentHandler handler = new UpiIntentHandler(merchant, postData(bankcode), "tok1",
                    new PaymentResponseUpiSdkFragment(), new NoOpFragmentListener());
            // Replaces the handler's return URL so the verify post reaches the local server on the
            // port it bound.
            handler.returnUrl = "http://127.0.0.1:" + returnUrl.getAddress().getPort() + "/verify";
            handler.sendTxnStatus("cancel", "why");
            // The post has not necessarily arrived when sendTxnStatus returns, so the test waits
            // for a body; the finally block stops the server even if the wait or the read fails.
            idleUntil(() -> !bodies.isEmpty());
            return bodies.get(0);
        } finally {
            returnUrl.stop(0);
        }
    }

    @Test
    public void resultValueIsReadFromTheResultObjectOrIsFailure() {
        // The key matches regardless of case ("Status" finds "status"), but only inside the nested
        // result object; a top-level status, or input that is not JSON, gives failure.
        assertEquals("success", UpiIntentHandler.getResultValue("{\"result\":{\"status\":\"success\"}}", "Status"));
        assertEquals("failure", UpiIntentHandler.getResultValue("{\"status\":\"success\"}", "status"));
        assertEquals("failure", UpiIntentHandler.getResultValue("not json", "status"));
    }

    @Test
    public void appListIsNullWhenEmptyAndHoldsTheGatewaysApps() throws Exception {
        // Both null and an empty array give null rather than an empty list.
        assertNull(UpiIntentHandler.parseAppList(null));
        assertNull(UpiIntentHandler.parseAppList(new JSONArray()));
        List apps = UpiIntentHandler.parseAppList(new JSONArray("[{\"name\":\"Listed\",\"package\":\"com.listed.upi\"}]"));
        assertEquals("Listed", ((AppInfo) apps.get(0)).label);
        // Equality ignores the label: an AppInfo with another label but the same package equals
        // the parsed one.
        assertEquals(new AppInfo("other label", "com.listed.upi"), apps.get(0));
    }

    @Test
    public void intentFlowVerifiesWithTokenAndAction() throws Exception {
        // With bankcode INTENT the body carries the token, a cancelTxn action and the reason, and
        // the cancel status itself is absent.
        assertEquals("token=tok1&action=cancelTxn&failureReason=why", verifyBody("INTENT"));
    }

    @Test
    public void collectFlowVerifiesWithStatusAndReason() throws Exception {
        // With bankcode upi the body carries the status and the reason, and no token.
        assertEquals("txnStatus=cancel&failureReason=why", verifyBody("upi"));
    }

    @Test
    public void paymentWithoutBankcodeOrKeyGives1022() {
        UpiConfig noBankcode = config("INTENT");
        // Strips the bankcode field from the post data. Each 1022 message comes from the SDK's
        // string resources, so each case is compared with its own resource.
        noBankcode.setPayuPostData(noBankcode.getPayuPostData().replace("&bankcode=INTENT", ""));
        Upi.getInstance().makePayment(callback, merchant, noBankcode);
        assertEquals("onUpiErrorReceived:1022:" + merchant.getString(R.string.please_provide_payment_type_in_manifest), events.get(0));

        UpiConfig noKey = config("INTENT");
        // A null merchant key gets the same code 1022 with the key message, recorded as the second
        // event.
        noKey.setMerchantKey(null);
        Upi.getInstance().makePayment(callback, merchant, noKey);
        assertEquals("onUpiErrorReceived:1022:" + merchant.getString(R.string.please_provide_merchant_key_in_manifest), events.get(1));
    }

    @Test
    public void specificAppMustBeInstalledAndTakeUpi() {
        UpiConfig upiConfig = config("INTENT");
        // A package that is not installed gives 1004; an installed package that does not take UPI
        // gives 1005, and makeSeamlessPayment performs the same check.
        upiConfig.setPackageNameForSpecificApp("com.absent.app");
        Upi.getInstance().makePayment(callback, merchant, upiConfig);
        assertEquals("onUpiErrorReceived:1004:Invoking App not Installed: com.absent.app", events.get(0));

        installApp("com.plain.app");
        upiConfig = config("INTENT");
        upiConfig.setPackageNameForSpecificApp("com.plain.app");
        Upi.getInstance().makeSeamlessPayment(callback, upiConfig, merchant);
        assertEquals("onUpiErrorReceived:1005:UPI is not enabled on application: com.plain.app", events.get(1));
    }

    @Test
    public void nullCallbackOrConfigIsRefused() {
        // A null callback or a null config throws IllegalStateException instead of reporting
        // through a callback; the cast selects the UpiConfig overload over the map one.
        assertThrows(IllegalStateException.class, () -> Upi.getInstance().makePayment(null, merchant, config("INTENT")));
        assertThrows(IllegalStateException.class, () -> Upi.getInstance().makePayment(callback, merchant, (UpiConfig) null));
    }
}

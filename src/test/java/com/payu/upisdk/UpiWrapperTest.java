package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;

/**
 * Job 9: a host SDK drives the SDK through UpiWrapper; every result reaches its InvocationHandler.
 */
public class UpiWrapperTest extends SdkTestBase {

    private final InvocationHandler hostHandler = (proxy, method, args) -> {
        // args is null for callbacks without parameters; those are recorded with nothing after the
        // colon, as onPaymentTerminate is below.
        events.add(method.getName() + ":" + (args == null ? "" : Arrays.toString(args)));
        return null;
    };
    private final UpiWrapper wrapper = new UpiWrapper(hostHandler);

    @Test
    public void hostSdkPaysAndChecksThroughTheWrapper() {
        wrapper.checkForPaymentAvailability(merchant, "hash", "K1:user", "INTENT", "K1");
        assertEquals("isPaymentOptionAvailable:[true, INTENT]", events.get(0));

        installUpiApp("com.listed.upi");
        Bundle bundle = new Bundle();
        bundle.putString("payuPostData", postData("INTENT"));
        bundle.putString("paymentType", "INTENT");
        // Only the Bundle is given, so its payuPostData and paymentType entries describe the
        // payment.
        wrapper.makePayment(merchant, null, bundle);
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        ShadowActivity.IntentForResult launched = tapApp(waitForChooser(screen), 0, screen);
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK, upiApp.pay(launched.intent));

        assertTrue(waitFor("onPaymentSuccess:").contains("\"status\":\"success\""));
        // The terminate callback is checked only after the screen is destroyed.
        screenController.destroy();
        assertTrue(events.contains("onPaymentTerminate:"));
    }

    @Test
    public void vpaTypedInTheChooserIsVerifiedThroughTheWrapper() {
        installUpiApp("com.listed.upi");
        Bundle bundle = new Bundle();
        bundle.putString("payuPostData", postData("INTENT"));
        wrapper.makePayment(merchant, null, bundle);
        PackageListDialogFragment chooser = waitForChooser(startSdkScreen());
        ((EditText) chooser.getView().findViewById(R.id.etVpa)).setText("asha@okbank");
        chooser.getView().findViewById(R.id.btnVerifyVpa).performClick();
        // Verify in the chooser reaches the host as onVpaEntered with the typed VPA first; the
        // host answers with verifyVpa and a hash, and the command response lists validateVPA as
        // its last argument.
        assertTrue(events.get(0).startsWith("onVpaEntered:[asha@okbank, "));

        wrapper.verifyVpa("VH1");
        String answer = waitFor("onCommandResponse:");
        assertTrue(answer, answer.contains("\"vpa\":\"asha@okbank\"") && answer.endsWith(", validateVPA]"));
    }

    @Test
    public void seamlessPaymentThroughTheWrapperReportsToTheHost() {
        String withoutAmount = postData("INTENT").replace("&amount=10.00", "");
        // The fragment starts the payment once it is committed into the merchant's content view;
        // the missing amount is reported as a payment failure, not as an error code.
        Fragment fragment = wrapper.makeSeamlessPayment(withoutAmount, false, "INTENT", 10000, 0, null, null, merchant);
        merchant.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(waitFor("onPaymentFailure:").contains("amount"));
    }

    @Test
    public void paymentWithoutBankcodeGives1022ToTheHost() {
        String withoutBankcode = postData("INTENT").replace("&bankcode=INTENT", "");
        wrapper.makePayment(merchant, withoutBankcode, false, null, 10000, 0, null, null);
        Bundle bundle = new Bundle();
        bundle.putString("payuPostData", withoutBankcode);
        // makePayment with a string and makeSeamlessPayment with a Bundle each report the same
        // 1022 error, and the latter returns no fragment, so exactly two identical events are
        // recorded.
        assertEquals(null, wrapper.makeSeamlessPayment(null, bundle, merchant));
        String error = "onUpiErrorReceived:[1022, " + merchant.getString(R.string.please_provide_payment_type_in_manifest) + "]";
        assertEquals(Arrays.asList(error, error), events);
    }
}

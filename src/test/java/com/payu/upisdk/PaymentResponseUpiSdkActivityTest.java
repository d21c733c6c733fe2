/*
 * Walks the SDK's own payment screen through a UPI intent payment, from makePayment to the final
 * callbacks. Each flow builds the screen from the intent that makePayment queued on the merchant
 * activity, waits for the app chooser, taps a row, and feeds the launched app's result back
 * through Robolectric's shadow. The upiApp object builds the pay or decline result intent, and the
 * gateway's verification then decides which callback arrives. Polling, the timeout, recreation and
 * the back-key dialog are reached through the screen's public fields and methods.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upiintent.AppInfo;
import com.payu.upisdk.upiintent.PaymentRequestData;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment;
import com.payu.upisdk.upiintent.TimeoutTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * Job 1 (pay by UPI intent on the SDK's screen), its verification paths (job 13), the back key
 * (job 12) and recreation (job 14) on PaymentResponseUpiSdkActivity.
 */
public class PaymentResponseUpiSdkActivityTest extends SdkTestBase {

    /**
     * Starts an INTENT payment with one installed app and taps it.
     */
    private ShadowActivity.IntentForResult launchUpiApp(PaymentResponseUpiSdkActivity[] screen) {
        // This is the only UPI app installed, so it is row 0 of the chooser.
        installUpiApp("com.listed.upi");
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        // The array hands the screen back to the caller, because the method's return value is the
        // launched intent.
        screen[0] = startSdkScreen();
        return tapApp(waitForChooser(screen[0]), 0, screen[0]);
    }

    @Test
    public void intentPaymentOnTheSdkScreenEndsInSuccessAndTerminate() {
        // Two apps are installed but the gateway lists only the second one, so the chooser's
        // ordering can be checked against the install order.
        installUpiApp("com.other.upi");
        installUpiApp("com.listed.upi");
        gateway.listApp("Listed UPI", "com.listed.upi");

        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        PackageListDialogFragment chooser = waitForChooser(screen);

        // The apps the gateway lists come first, with its label, then the other installed ones.
        ArrayList<AppInfo> apps = chooser.requireArguments().getParcelableArrayList("list");
        assertEquals("com.listed.upi", apps.get(0).packageName);
        assertEquals("Listed UPI", apps.get(0).label);
        assertEquals("com.other.upi", apps.get(1).packageName);

        ShadowActivity.IntentForResult launched = tapApp(chooser, 0, screen);
        assertEquals("com.listed.upi", launched.intent.getPackage());
        assertTrue(launched.intent.getData().toString().startsWith("upi://pay?"));

        // RESULT_OK with the intent built by pay starts the verification step that yields the
        // success.
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK, upiApp.pay(launched.intent));

        String success = waitFor("onPaymentSuccess:");
        assertTrue(success, success.contains("\"status\":\"success\""));
        // The screen finishes on success, but onPaymentTerminate arrives only once the activity is
        // destroyed, and it must be the last event.
        assertTrue(screen.isFinishing());
        screenController.destroy();
        assertEquals("onPaymentTerminate", events.get(events.size() - 1));
    }

    @Test
    public void upiAppFailureStatusIsVerifiedAsFailure() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        shadowOf(screen[0]).receiveResult(launched.intent, Activity.RESULT_OK, upiApp.decline(launched.intent));
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"failed\""));
    }

    @Test
    public void cancelInTheUpiAppIsVerifiedAsCancel() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        // Zeroing the launch time makes this cancel look as if it came long after the app opened,
        // so it is verified as a user cancel; a cancel right after launch, as in the polling test,
        // starts polling instead.
        PaymentResponseUpiSdkFragment.upiIntentTime = 0;
        shadowOf(screen[0]).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"userCancelled\""));
    }

    @Test
    public void pushServiceReportsTheResultWhenPushIsEnabled() {
        // With push enabled, the verified answer comes from the push service.
        gateway.usePushService(true);
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        shadowOf(screen[0]).receiveResult(launched.intent, Activity.RESULT_OK, upiApp.pay(launched.intent));
        String success = waitFor("onPaymentSuccess:");
        // The push service's answer, not the verify URL's Base64 one.
        assertTrue(success, success.contains("\"referenceId\""));
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void upiAppBackAtOnceIsFollowedByLongPolling() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        // The UPI app ran as a new task: its empty result came back at once, it pays later.
        shadowOf(screen[0]).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen[0].pollingController.poller != null);
        // The payment is made only now, and the running poller is what picks it up.
        upiApp.pay(launched.intent);
        assertTrue(waitFor("onPaymentSuccess:").contains("\"status\":\"success\""));
        // After success, the poller field is cleared.
        assertNull(screen[0].pollingController.poller);
    }

    @Test
    public void backOnThePollingDialogCancelsAsFailure() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        shadowOf(screen[0]).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);

        // A back key on the polling progress dialog opens the cancel dialog, and its positive
        // button confirms the cancel.
        screen[0].pollingController.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pressOn(screen[0].pollingController.cancelDialog, AlertDialog.BUTTON_POSITIVE);

        assertTrue(waitFor("onPaymentFailure:").contains("\"status\":\"failure\""));
        // Cancelling also stops the poller.
        assertNull(screen[0].pollingController.poller);
    }

    @Test
    public void twentyMinuteTimeoutIsReportedAsFailure() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        // No result is ever fed back, so only the timeout can end this payment.
        launchUpiApp(screen);
        // What the handler's timer runs after 20 minutes.
        new TimeoutTask(screen[0].paymentHandler).run();
        assertTrue(waitFor("onPaymentFailure:").contains("\"status\":\"failure\""));
    }

    @Test
    public void pendingResultStillVerifiesAfterRecreation() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        ShadowActivity.IntentForResult launched = launchUpiApp(screen);
        Intent result = upiApp.pay(launched.intent);

        // After recreate, the chooser is not shown again and the old instance is replaced, yet the
        // result must still verify.
        screenController.recreate();
        PaymentResponseUpiSdkActivity recreated = screenController.get();
        assertTrue(recreated != screen[0]);
        assertNull(chooser(recreated));
        // The held result is delivered straight to the new instance under request code 101.
        recreated.onActivityResult(101, Activity.RESULT_OK, result);
        assertTrue(waitFor("onPaymentSuccess:").contains("\"status\":\"success\""));
    }

    @Test
    public void failedInitiateGivesTheDecodedFailureResponse() {
        UpiConfig withoutAmount = config("INTENT");
        // Dropping the amount field from the post data makes the payment fail at initiation, and
        // the failure response must mention amount.
        withoutAmount.setPayuPostData(withoutAmount.getPayuPostData().replace("&amount=10.00", ""));
        Upi.getInstance().makePayment(callback, merchant, withoutAmount);
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        assertTrue(waitFor("onPaymentFailure:").contains("amount"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void responseWithoutMerchantInfoGives1002() {
        installUpiApp("com.listed.upi");
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        waitForChooser(screen);
        // An empty PaymentRequestData carries no merchant info, which the screen reports as error
        // 1002.
        screen.onResponse(new PaymentRequestData());
        // event, not waitFor, is used because the error is already recorded by the time onResponse
        // returns.
        assertEquals("onUpiErrorReceived:1002:MERCHANT_INFO_NOT_PRESENT", event("onUpiErrorReceived:"));
    }

    @Test
    public void backKeyAsksAndOkApprovesAndClosesTheScreen() throws Exception {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        launchUpiApp(screen);
        // onBackPressed opens a confirm alert rather than finishing the screen.
        screen[0].onBackPressed();
        // The paytxn post carries the web view's cookies whole.
        assertEquals("session=YWJj==; flag", paytxnCookieHeader(() -> pressOnLatestAlert(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(events.contains("onBackApprove"));
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void backKeyCancelKeepsThePayment() {
        PaymentResponseUpiSdkActivity[] screen = new PaymentResponseUpiSdkActivity[1];
        launchUpiApp(screen);
        screen[0].onBackPressed();
        // The negative button only dismisses the alert and reports onBackDismiss.
        pressOnLatestAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(events.contains("onBackDismiss"));
        // The payment goes on, so the screen stays open.
        assertFalse(screen[0].isFinishing());
    }
}

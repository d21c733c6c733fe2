/*
 * Runs the seamless flow, in which makeSeamlessPayment returns a fragment that the test adds to
 * the merchant's own content view. The chooser, the UPI app launch and its result all go through
 * the merchant activity rather than the SDK's screen, so results are fed to shadowOf(merchant).
 * The checks cover a success report that leaves the merchant screen open, the secure window flag,
 * the polling path, delivery of a result that came while paused, and the back-key confirm dialog
 * raised from the fragment's view.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upi.UpiPaymentHandler;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 4: seamless payment in the merchant's own screen, through PaymentResponseUpiSdkFragment, with
 * its verification after the UPI app (job 13) and the back key (job 12).
 */
public class PaymentResponseUpiSdkFragmentTest extends SdkTestBase {

    private PaymentResponseUpiSdkFragment attach(Fragment fragment) {
        // commitNow attaches the fragment synchronously, so its view exists before the test goes
        // on and the chooser can appear.
        merchant.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The cast holds because makeSeamlessPayment's result is used as the SDK fragment
        // throughout.
        return (PaymentResponseUpiSdkFragment) fragment;
    }

    private ShadowActivity.IntentForResult launchUpiApp() {
        installUpiApp("com.listed.upi");
        // The seamless call takes the merchant parameter map built by params, not post data.
        attach(Upi.getInstance().makeSeamlessPayment(callback, merchant, params("INTENT")));
        return tapApp(waitForChooser(merchant), 0, merchant);
    }

    @Test
    public void seamlessIntentPaymentReportsToTheMerchantAndLeavesItsScreenOpen() {
        ShadowActivity.IntentForResult launched = launchUpiApp();
        assertEquals("com.listed.upi", launched.intent.getPackage());

        shadowOf(merchant).receiveResult(launched.intent, Activity.RESULT_OK, upiApp.pay(launched.intent));

        assertTrue(waitFor("onPaymentSuccess:").contains("\"status\":\"success\""));
        assertFalse(merchant.isFinishing());
        // Removing the fragment ends the payment session, and onPaymentTerminate must then be the
        // last event.
        Fragment fragment = merchant.getSupportFragmentManager().findFragmentById(android.R.id.content);
        merchant.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals("onPaymentTerminate", events.get(events.size() - 1));
    }

    @Test
    public void protectedSeamlessPaymentSecuresTheMerchantsWindow() {
        UpiConfig upiConfig = config("INTENT");
        upiConfig.setProtectedScreen(true);
        // This overload takes the callback, the config and the activity, so the config's
        // protected-screen setting applies.
        attach(Upi.getInstance().makeSeamlessPayment(callback, upiConfig, merchant));
        // The fragment sets FLAG_SECURE on the merchant's own window.
        assertTrue((merchant.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // With no UPI app the payment ends here, and none of its work reaches the next test.
        waitFor("onPaymentFailure:");
    }

    @Test
    public void upiAppBackAtOnceIsFollowedByLongPolling() {
        ShadowActivity.IntentForResult launched = launchUpiApp();
        // A cancel right after launch starts polling here too, and the later pay is what polling
        // finds.
        shadowOf(merchant).receiveResult(launched.intent, Activity.RESULT_CANCELED, null);
        upiApp.pay(launched.intent);
        assertTrue(waitFor("onPaymentSuccess:").contains("\"status\":\"success\""));
    }

    @Test
    public void resultWhilePausedIsDeliveredOnceOnResume() {
        PaymentResponseUpiSdkFragment fragment = attach(Upi.getInstance().makeSeamlessPayment(callback, merchant, params("upi")));
        // Mode "upi" loads the collect page in the fragment's web view; the handler registered as
        // "PayU" is what the page would call.
        UpiPaymentHandler page = (UpiPaymentHandler) shadowOf(fragment.webView).getJavascriptInterface("PayU");

        merchantController.pause();
        // The page reports success while the merchant is paused.
        page.onSuccess("merchant response");
        shadowOf(merchant.getMainLooper()).idle();
        // While paused, the result is held, so idling the looper delivers nothing.
        assertTrue(events.isEmpty());

        merchantController.resume();
        // A second pause and resume must not deliver the same result again, so exactly one success
        // is counted.
        merchantController.pause().resume();
        assertEquals(1, events.stream().filter(e -> e.startsWith("onPaymentSuccess:")).count());
        // The fragment is the page's WebViewListener: the merchant's screen stays.
        assertFalse(merchant.isFinishing());
    }

    @Test
    public void backKeyAsksThenCancelKeepsAndOkApproves() throws Exception {
        launchUpiApp();
        PaymentResponseUpiSdkFragment fragment = (PaymentResponseUpiSdkFragment) merchant.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // The back key is dispatched to the fragment's view, which raises the same confirm alert
        // as the SDK screen.
        fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pressOnLatestAlert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("onBackDismiss", events.get(events.size() - 1));

        fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("session=YWJj==; flag", paytxnCookieHeader(() -> pressOnLatestAlert(AlertDialog.BUTTON_POSITIVE)));
        assertEquals("onBackApprove", events.get(events.size() - 1));
    }
}

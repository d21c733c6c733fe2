/*
 * Drives the app chooser under Robolectric: an INTENT payment with an installed UPI app opens the
 * SDK screen and then the chooser. The VPA tests type into etVpa and click verify, which runs the
 * chooser's regex check and onVpaEntered, then call vpaCheck.verifyVpa with a hash and read what a
 * local capture server received. The other tests cancel the chooser or start with no app installed
 * and check that the payment ends in failure.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;
import com.payu.upisdk.util.UpiConstant;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 10 (enter and verify a VPA in the app chooser) and the chooser's cancel and empty list.
 */
public class PackageListDialogFragmentTest extends SdkTestBase {

    private PaymentResponseUpiSdkActivity screen;

    /**
     * The chooser only opens after makePayment and the SDK screen have started, in that order.
     */
    private PackageListDialogFragment openChooser() {
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        screen = startSdkScreen();
        return waitForChooser(screen);
    }

    /**
     * performClick runs onVerifyClicked, so a VPA failing the gateway's vpaRegex stops at the
     * field error and one that passes is stored as the chooser's vpa.
     */
    private static void typeAndVerify(PackageListDialogFragment chooser, String vpa) {
        ((EditText) chooser.getView().findViewById(R.id.etVpa)).setText(vpa);
        chooser.getView().findViewById(R.id.btnVerifyVpa).performClick();
    }

    /**
     * Types each VPA in turn in a chooser whose commands go to a capture server, then runs the
     * merchant's check with the hash; returns what the check sent.
     */
    private String sentAfterTyping(String hash, String... vpas) throws Exception {
        // Collects the bodies the capture server receives; only the first is returned.
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer webService = captureServer(sent);
        System.setProperty(UpiConstant.PAYU_WEB_SERVICE_URL, "http://127.0.0.1:" + webService.getAddress().getPort());
        try {
            installUpiApp("com.listed.upi");
            PackageListDialogFragment chooser = openChooser();
            // Typed in turn, so the chooser's vpa ends as the last one that passed the regex.
            for (String vpa : vpas) {
                typeAndVerify(chooser, vpa);
            }
            // verifyVpa posts the chooser's stored vpa with this hash, so the capture server sees
            // the last accepted VPA, not the last typed one.
            vpaCheck.verifyVpa(hash);
            // An empty result after validateVPA: shows the answer came back from the capture
            // server.
            assertEquals("onCommandResponse:validateVPA:", waitFor("onCommandResponse:"));
        } finally {
            webService.stop(0);
            pointHostSettingAtGateway();
        }
        return sent.get(0);
    }

    @Test
    public void typedVpaIsVerifiedWithTheMerchantsHash() throws Exception {
        String sent = sentAfterTyping("VH1", "asha@okbank");
        assertEquals("onVpaEntered:asha@okbank", events.get(0));
        // The expected body is built with the same helper, key K1 and hash VH1, so only the VPA
        // can make it differ.
        assertEquals(Upi.validateVpaPostData("K1", "asha@okbank", "VH1"), sent);
    }

    @Test
    public void refusedVpaLeavesTheAcceptedOneToVerify() throws Exception {
        // "deepa.m@okicici" passes the regex and is stored; "deepa m@okicici" has a space, fails
        // and returns before vpa is set, so the post still carries the first.
        String sent = sentAfterTyping("VH1", "deepa.m@okicici", "deepa m@okicici");
        assertEquals(Upi.validateVpaPostData("K1", "deepa.m@okicici", "VH1"), sent);
    }

    @Test
    public void vpaFailingTheGatewaysRegexGoesNoFurther() {
        installUpiApp("com.listed.upi");
        PackageListDialogFragment chooser = openChooser();
        typeAndVerify(chooser, "not a vpa");
        // Runs pending main-looper work so that any later event would be recorded before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) chooser.getView().findViewById(R.id.etVpa)).getError());
        assertTrue(events.isEmpty());
        // A refused VPA returns before vpaValidityCheck is assigned, so it stays null.
        assertNull(UpiSdkHolder.instance.vpaValidityCheck);
    }

    @Test
    public void cancelledChooserIsVerifiedAsCancel() {
        installUpiApp("com.listed.upi");
        // Cancelling the dialog runs onCancel, which reports the close to the chooser's callback;
        // the test expects the payment to end as a userCancelled failure.
        openChooser().getDialog().cancel();
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"userCancelled\""));
    }

    @Test
    public void chooserWithoutAppsEndsInFailure() {
        // No UPI app is installed here, so the chooser's list is empty and onViewCreated reports
        // the cancel and dismisses the dialog.
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        screen = startSdkScreen();
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"failed\""));
        // It was shown, reported and dismissed.
        assertTrue(screen.isUpiAppAlreadyOpened);
        // No chooser remains on the screen once the empty list has dismissed it.
        assertNull(chooser(screen));
    }
}

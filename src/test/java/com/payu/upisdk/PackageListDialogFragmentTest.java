package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;

/**
 * Job 10 (enter and verify a VPA in the app chooser) and the chooser's cancel and empty list.
 */
public class PackageListDialogFragmentTest extends SdkTestBase {

    private PaymentResponseUpiSdkActivity screen;

    private PackageListDialogFragment openChooser() {
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        screen = startSdkScreen();
        return waitForChooser(screen);
    }

    private static void typeAndVerify(PackageListDialogFragment chooser, String vpa) {
        ((EditText) chooser.getView().findViewById(R.id.etVpa)).setText(vpa);
        chooser.getView().findViewById(R.id.btnVerifyVpa).performClick();
    }

    @Test
    public void typedVpaIsVerifiedWithTheMerchantsHash() {
        installUpiApp("com.listed.upi");
        typeAndVerify(openChooser(), "asha@okbank");
        assertEquals("onVpaEntered:asha@okbank", events.get(0));

        vpaCheck.verifyVpa("VH1");
        String answer = waitFor("onCommandResponse:");
        assertTrue(answer, answer.startsWith("onCommandResponse:validateVPA:"));
        assertTrue(answer, answer.contains("\"vpa\":\"asha@okbank\"") && answer.contains("\"isVPAValid\":1"));
    }

    @Test
    public void vpaFailingTheGatewaysRegexGoesNoFurther() {
        installUpiApp("com.listed.upi");
        PackageListDialogFragment chooser = openChooser();
        typeAndVerify(chooser, "not a vpa");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) chooser.getView().findViewById(R.id.etVpa)).getError());
        assertTrue(events.isEmpty());
        assertNull(UpiSdkHolder.instance.selectedApps);
    }

    @Test
    public void cancelledChooserIsVerifiedAsCancel() {
        installUpiApp("com.listed.upi");
        openChooser().getDialog().cancel();
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"userCancelled\""));
    }

    @Test
    public void chooserWithoutAppsEndsInFailure() {
        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        screen = startSdkScreen();
        assertTrue(waitFor("onPaymentFailure:").contains("\"unmappedstatus\":\"failed\""));
        // It was shown, reported and dismissed.
        assertTrue(screen.isUpiAppAlreadyOpened);
        assertNull(chooser(screen));
    }
}

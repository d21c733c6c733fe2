package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.upiintent.AppInfo;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * Job 1: pay by UPI intent on the SDK's own screen.
 */
public class UpiIntentPaymentTest extends SdkTestBase {

    @Test
    public void intentPaymentOnTheSdkScreenEndsInSuccessAndTerminate() {
        installUpiApp("com.other.upi");
        installUpiApp("com.listed.upi");
        gateway.listApp("Listed UPI", "com.listed.upi");

        Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
        PaymentResponseUpiSdkActivity screen = startSdkScreen();
        PackageListDialogFragment chooser = waitForChooser(screen);

        ArrayList<AppInfo> apps = chooser.requireArguments().getParcelableArrayList("list");
        assertEquals("com.listed.upi", apps.get(0).packageName);
        assertEquals("Listed UPI", apps.get(0).label);
        assertEquals("com.other.upi", apps.get(1).packageName);

        RecyclerView list = chooserList(chooser);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult launched = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.listed.upi", launched.intent.getPackage());
        assertTrue(launched.intent.getData().toString().startsWith("upi://pay?"));

        Intent result = upiApp.pay(launched.intent);
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK, result);

        String success = waitFor("onPaymentSuccess:");
        assertTrue(success, success.contains("\"status\":\"success\""));
        assertTrue(screen.isFinishing());
        screenController.destroy();
        assertEquals("onPaymentTerminate", events.get(events.size() - 1));
    }
}

package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upi.UpiPaymentHandler;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * Job 3: pay by UPI collect on the SDK's screen; the collect page's PayU calls.
 */
public class UpiCollectTest extends SdkTestBase {

    private PaymentResponseUpiSdkActivity screen;

    private UpiPaymentHandler openCollectPage() {
        UpiConfig upiConfig = config("upi");
        upiConfig.setPayuPostData(upiConfig.getPayuPostData() + "&vpa=asha@okbank");
        Upi.getInstance().makePayment(callback, merchant, upiConfig);
        screen = startSdkScreen();
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        return (UpiPaymentHandler) shadowOf(screen.webView).getJavascriptInterface("PayU");
    }

    @Test
    public void pageSuccessEndsInSuccessAfterTheMerchantResponseTimeout() {
        UpiPaymentHandler page = openCollectPage();
        page.onPayuSuccess("payu response");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("onPaymentSuccess:payu response", events.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageFailureEndsInFailure() {
        openCollectPage().onFailure("declined");
        assertTrue(waitFor("onPaymentFailure:") != null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageCancelClosesTheScreenWithItsMessage() {
        openCollectPage().onCancel("customer left");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("customer left", shadowOf(screen).getResultIntent().getStringExtra(screen.getString(R.string.cb_result)));
        assertTrue(screen.isFinishing());
    }
}

/*
 * Covers the collect flow, in which the SDK screen shows a web view and the page reports back
 * through the JavaScript interface registered as "PayU". Tests call that interface object
 * directly, as the page would, then advance the main looper's clock to reach delayed callbacks.
 * The generic case builds the screen from a hand-made intent and uses a shadow web view that
 * records postUrl instead of loading, so the URL and body can be checked.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upi.UpiPaymentHandler;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Job 3: pay by UPI collect on the SDK's screen; the collect page's PayU calls. Job 16: the generic
 * collect that a host SDK starts.
 */
public class UpiCollectTest extends SdkTestBase {

    /**
     * A web view that keeps what it was asked to post, and where.
     */
    @Implements(WebView.class)
    public static class PostKeepingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Nothing is loaded; the URL and body are only kept, with the bytes decoded in the
            // platform's default charset.
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    private PaymentResponseUpiSdkActivity screen;

    private UpiPaymentHandler openCollectPage() {
        UpiConfig upiConfig = config("upi");
        // A vpa with bankcode "upi" makes the screen show its web view for collect.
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
        // Five seconds after onPayuSuccess nothing has been reported; six more make eleven, and by
        // then the success has come, so the wait ends between 5 and 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("onPaymentSuccess:payu response", events.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(shadows = PostKeepingWebView.class)
    public void genericCollectFromAHostSdkPostsToTheReturnUrl() {
        UpiConfig upiConfig = config("upi");
        upiConfig.setPaymentType("upi_generic");
        // The holder is filled by hand, because no makePayment call fills it here.
        UpiSdkHolder.instance.upiCallback = callback;
        UpiSdkHolder.instance.upiConfig = upiConfig;
        Intent start = new Intent(merchant, PaymentResponseUpiSdkActivity.class)
                .putExtra("upiConfig", upiConfig)
                .putExtra("postdata_collect", "key=K1&txnid=G1&vpa=asha@okbank")
                .putExtra("returnUrl", gateway.baseUrl() + "/collect");
        screen = Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class, start).setup().get();
        PostKeepingWebView webView = Shadow.extract(screen.webView);
        assertEquals(gateway.baseUrl() + "/collect", webView.postedUrl);
        assertEquals("key=K1&txnid=G1&vpa=asha@okbank", webView.postedData);

        ((UpiPaymentHandler) webView.getJavascriptInterface("PayU")).onPayuSuccess("payu response");
        // Eleven seconds clears the same wait for the merchant response that the first test
        // measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("onPaymentSuccess:payu response", events.get(0));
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
        // The cancel is handled on the main looper, so idling applies it before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The page's message comes back in the result intent under the key named by the cb_result
        // string.
        assertEquals("customer left", shadowOf(screen).getResultIntent().getStringExtra(screen.getString(R.string.cb_result)));
        assertTrue(screen.isFinishing());
    }
}

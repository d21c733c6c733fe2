/*
 * Builds post data from a params bean and checks the exact string: the fields in a fixed order,
 * the '@' in the email URL-encoded as %40, and pg=UPI followed by the chosen mode as bankcode at
 * the end.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;

import com.payu.upisdk.generatepostdata.PaymentParamsUpiSdk;
import com.payu.upisdk.generatepostdata.PostDataGenerate;

import org.junit.Test;

/**
 * Job 11: post data from payment params.
 */
public class PostDataGenerateTest extends SdkTestBase {

    @Test
    public void builderGivesThePostDataString() {
        PaymentParamsUpiSdk params = new PaymentParamsUpiSdk();
        params.setKey("K1");
        params.setTxnId("T1");
        params.setAmount("10.00");
        params.setProductInfo("book");
        params.setFirstName("Asha");
        params.setEmail("asha@example.com");
        params.setSurl("s");
        params.setFurl("f");
        params.setHash("H1");

        // The builder takes a context, here the merchant activity.
        String postData = new PostDataGenerate.PostDataBuilder(merchant)
                .setPaymentMode("INTENT").setPaymentParamUpiSdk(params).build().toString();

        assertEquals("key=K1&txnid=T1&amount=10.00&productinfo=book&firstname=Asha&email=asha%40example.com"
                + "&surl=s&furl=f&hash=H1&pg=UPI&bankcode=INTENT", postData);
    }
}

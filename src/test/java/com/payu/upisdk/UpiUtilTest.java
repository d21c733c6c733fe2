/*
 * Checks UpiUtil's query-string parsing, the sdk_platform entry it appends to post data, and the
 * payment option it picks from the bankcode. It also checks the service URLs that
 * configureServiceUrls writes into the config held by UpiSdkHolder. Because configureServiceUrls
 * works on UpiSdkHolder.instance.upiConfig, tests set or clear that field before calling it. The
 * last test clears both URL system properties and restores the gateway setting in a finally block,
 * so later tests still reach the local gateway.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

import org.json.JSONArray;
import org.junit.Test;

import java.util.HashMap;

/**
 * The rules of UpiUtil that the payments rest on.
 */
public class UpiUtilTest extends SdkTestBase {

    @Test
    public void queryStringKeepsTheFirstValuePartAndEmptyForBareTokens() {
        // Only the first part after the key is kept, so "a=b=c" gives "b"; a token with no '='
        // maps to the empty string.
        HashMap<String, String> params = UpiUtil.parseQueryString("a=b=c&flag&k=v");
        assertEquals("b", params.get("a"));
        assertEquals("", params.get("flag"));
        assertEquals("v", params.get("k"));
    }

    @Test
    public void queryParamValueIgnoresCaseAndIsEmptyWhenMissing() {
        // The key lookup ignores case, so txnId finds txnid; a missing key gives an empty string,
        // not null.
        assertEquals("T1", UpiUtil.getQueryParamValue("key=K1&txnid=T1", "txnId"));
        assertEquals("", UpiUtil.getQueryParamValue("key=K1", "txnid"));
    }

    @Test
    public void sdkPlatformEntryIsAddedToAValidList() throws Exception {
        // An existing sdk_platform JSON array keeps its entries and gets the upisdk/android entry
        // appended last, at index 1 here; without sdk_platform, a one-entry array is created.
        String postData = UpiUtil.appendSdkPlatform("key=K1&sdk_platform=[{\"name\":\"host\"}]");
        JSONArray platforms = new JSONArray(UpiUtil.parseQueryString(postData).get("sdk_platform"));
        assertEquals(2, platforms.length());
        assertEquals("upisdk", platforms.getJSONObject(1).getString("name"));
        assertEquals("android", platforms.getJSONObject(1).getString("platform"));

        postData = UpiUtil.appendSdkPlatform("key=K1");
        assertEquals(1, new JSONArray(UpiUtil.parseQueryString(postData).get("sdk_platform")).length());
    }

    @Test
    public void invalidSdkPlatformIsLeftWithoutTheEntry() {
        // A value that is not a JSON array is left as it was, and the other fields are kept.
        HashMap<String, String> params = UpiUtil.parseQueryString(UpiUtil.appendSdkPlatform("key=K1&sdk_platform=oops"));
        assertEquals("oops", params.get("sdk_platform"));
        assertEquals("K1", params.get("key"));
    }

    @Test
    public void paymentOptionFollowsTheBankcode() {
        // Bankcode inttpv maps to UPI_INTENT_TPV; an unrelated bankcode or null post data gives
        // null rather than an exception.
        assertEquals(PaymentOption.UPI_INTENT_TPV, UpiUtil.getPaymentOptionByBankCode("key=K1&bankcode=inttpv"));
        assertNull(UpiUtil.getPaymentOptionByBankCode("key=K1&bankcode=NB"));
        assertNull(UpiUtil.getPaymentOptionByBankCode(null));
    }

    @Test
    public void configuredUrlsAreKeptAndTheWebServiceUrlGetsTheForm() {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setPostUrl("https://pay.example/_payment");
        upiConfig.setWebServiceUrl("https://info.example");
        UpiSdkHolder.instance.upiConfig = upiConfig;
        // A post URL set on the config is kept as it is, while the web service URL gets the
        // postservice path and form=2 appended.
        UpiUtil.configureServiceUrls();
        assertEquals("https://pay.example/_payment", upiConfig.getPostUrl());
        assertEquals("https://info.example/merchant/postservice.php?form=2", upiConfig.getWebServiceUrl());
    }

    @Test
    public void defaultHostsFollowProductionAndTheHostSetting() {
        // No config is set here, yet afterwards the holder has one whose URLs are built from the
        // host properties pointing at the local gateway.
        UpiUtil.configureServiceUrls();
        UpiConfig fromSetting = UpiSdkHolder.instance.upiConfig;
        assertEquals(gateway.baseUrl() + "/_payment", fromSetting.getPostUrl());
        assertEquals(gateway.baseUrl() + "/merchant/postservice.php?form=2", fromSetting.getWebServiceUrl());

        System.clearProperty(UpiConstant.PAYU_POST_URL);
        System.clearProperty(UpiConstant.PAYU_WEB_SERVICE_URL);
        try {
            // With no properties and no config, the config that is created gets the production
            // hosts, so a missing config counts as production.
            UpiSdkHolder.instance.upiConfig = null;
            UpiUtil.configureServiceUrls();
            assertEquals("https://secure.gateway.example/_payment", UpiSdkHolder.instance.upiConfig.getPostUrl());
            assertEquals("https://info.gateway.example/merchant/postservice.php?form=2", UpiSdkHolder.instance.upiConfig.getWebServiceUrl());

            UpiConfig test = new UpiConfig();
            // A config marked not production uses the same test host for both URLs.
            test.setProduction(false);
            UpiSdkHolder.instance.upiConfig = test;
            UpiUtil.configureServiceUrls();
            assertEquals("https://test.gateway.example/_payment", test.getPostUrl());
            assertEquals("https://test.gateway.example/merchant/postservice.php?form=2", test.getWebServiceUrl());
        } finally {
            pointHostSettingAtGateway();
        }
    }
}

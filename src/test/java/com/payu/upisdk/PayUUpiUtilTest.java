package com.payu.upisdk;

import static org.junit.Assert.assertEquals;

import com.payu.upisdk.util.PayUUpiUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

/**
 * Job 15: list the installed UPI apps.
 */
public class PayUUpiUtilTest extends SdkTestBase {

    @Test
    public void oneObjectPerInstalledUpiApp() throws Exception {
        installUpiApp("com.first.upi");
        installUpiApp("com.second.upi");
        installApp("com.not.upi");

        ArrayList<JSONObject> apps = PayUUpiUtil.getInstalledUpiAppsList(merchant);

        // The package without a upi filter must be left out, which gives a count of 2.
        assertEquals(2, apps.size());
        assertEquals("com.first.upi", apps.get(0).getString("value"));
        assertEquals("com.second.upi", apps.get(1).getString("value"));
    }
}

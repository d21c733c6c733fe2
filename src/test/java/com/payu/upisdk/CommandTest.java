/*
 * Tests that gateway commands and VPA validation reach the merchant through onCommandResponse.
 * Each test calls Upi's public entry points with the base class's merchant and recording callback,
 * then checks recorded events written as name:arguments. One test points the web-service URL at a
 * local capture server to see where a command made during a payment is posted.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.payu.upisdk.util.UpiConstant;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 7 (send a gateway command) and job 8 (validate a VPA).
 */
public class CommandTest extends SdkTestBase {

    @Test
    public void commandAnswerReachesOnCommandResponse() {
        // The expected answer starts with the command name after onCommandResponse, and its text
        // carries the gateway's unknown-command message.
        Upi.getInstance().getCommandResponse(merchant, "key=K1&command=check_offer_status&var1=x&hash=H", false, callback);
        String answer = waitFor("onCommandResponse:");
        assertTrue(answer, answer.startsWith("onCommandResponse:check_offer_status:"));
        assertTrue(answer, answer.contains("Unknown command check_offer_status"));
    }

    @Test
    public void commandDuringAPaymentGoesToTheFormUrlOnce() throws Exception {
        // Collects the request URIs the capture server receives, in arrival order.
        List<String> uris = new CopyOnWriteArrayList<>();
        HttpServer webService = captureServer(new CopyOnWriteArrayList<>(), uris);
        // Routes SDK web-service calls to the capture server on its bound port until the finally
        // restores the host setting.
        System.setProperty(UpiConstant.PAYU_WEB_SERVICE_URL, "http://127.0.0.1:" + webService.getAddress().getPort());
        try {
            installUpiApp("com.listed.upi");
            Upi.getInstance().makePayment(callback, merchant, config("INTENT"));
            waitForChooser(startSdkScreen());
            // This overload takes no boolean, unlike the first test.
            Upi.getInstance().getCommandResponse(merchant, "key=K1&command=check_offer_status&var1=x&hash=H", callback);
            waitFor("onCommandResponse:");
        } finally {
            webService.stop(0);
            pointHostSettingAtGateway();
        }
        // A single entry proves the command was posted exactly once, and to the form=2 path.
        assertEquals(List.of("/merchant/postservice.php?form=2"), uris);
    }

    @Test
    public void validateVpaSendsTheValidateVpaCommand() {
        Upi.getInstance().validateVPA(merchant, params("upi"), callback);
        String answer = waitFor("onCommandResponse:");
        assertTrue(answer, answer.startsWith("onCommandResponse:validateVPA:"));
        // The answer must name the VPA from params("upi") and report it as valid with 1.
        assertTrue(answer, answer.contains("\"vpa\":\"asha@okbank\"") && answer.contains("\"isVPAValid\":1"));
    }

    @Test
    public void validateVpaWithoutItsHashGives5001() {
        HashMap<String, Object> params = params("upi");
        ((HashMap<?, ?>) params.get("hashes")).remove("validate_vpa");
        Upi.getInstance().validateVPA(merchant, params, callback);
        // Read straight from events without waiting, so the 5001 error is recorded before
        // validateVPA returns.
        assertEquals("onUpiErrorReceived:5001:Mandatory param hashes->validate_vpa is missing", events.get(0));
    }
}

/*
 * Shared harness, run under Robolectric, that every SDK test class extends. A gateway object and a
 * UPI app object start once per test class, and the SDK's post and web-service URL system
 * properties point at the gateway. Before each test, the singleton holder and static flags are
 * cleared and a fresh merchant FragmentActivity is built. The callback appends one string per call
 * to events, prefixed with the method name, so tests assert on order and content. waitFor,
 * waitForChooser and idleUntil idle the main looper in 20 ms steps until a condition holds,
 * failing after 500 tries. Other helpers register installed apps with the shadow package manager,
 * build numbered post data and parameter maps, start the SDK screen from the queued intent, tap
 * chooser rows, press dialog buttons, and capture request bodies or the Cookie header of an HTTPS
 * post.
 */
package com.payu.upisdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment;
import com.payu.upisdk.util.UpiConstant;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.GatewayStandIn;
import standin.UpiAppStandIn;

/**
 * What every test shares: the gateway stand-in that the SDK's host setting points at, a merchant
 * activity, a callback that records what the merchant receives, and bounded waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static GatewayStandIn gateway;
    protected static UpiAppStandIn upiApp;
    /**
     * Never reset, and shared by postData and params, so txnids keep rising across all tests in a
     * class.
     */
    private static int txnCount;

    protected ActivityController<FragmentActivity> merchantController;
    protected FragmentActivity merchant;
    /**
     * Set only by startSdkScreen, and null until it runs; tests that recreate or destroy the
     * screen go through it.
     */
    protected ActivityController<PaymentResponseUpiSdkActivity> screenController;
    /**
     * A CopyOnWriteArrayList lets callbacks added from other threads be read safely while a test
     * streams over the list.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the validity-check handle from the latest onVpaEntered, so a test can answer it.
     */
    protected IValidityCheck vpaCheck;
    /**
     * Each callback only records a line; onVpaEntered also keeps the handle it was given.
     */
    protected final PayUUPICallback callback = new PayUUPICallback() {
        @Override public void onPaymentSuccess(String payuResponse, String merchantResponse) {
            events.add("onPaymentSuccess:" + payuResponse);
        }

        @Override public void onPaymentFailure(String payuResponse, String merchantResponse) {
            events.add("onPaymentFailure:" + payuResponse);
        }

        @Override public void onUpiErrorReceived(int errorCode, String errorMessage) {
            events.add("onUpiErrorReceived:" + errorCode + ":" + errorMessage);
        }

        @Override public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
            events.add("isPaymentOptionAvailable:" + isAvailable + ":" + paymentOption);
        }

        // The String overload records the payment name as passed, for example "Tez".
        @Override public void isPaymentOptionAvailable(boolean isAvailable, String paymentName) {
            events.add("isPaymentOptionAvailable:" + isAvailable + ":" + paymentName);
        }

        @Override public void onPaymentTerminate() {
            events.add("onPaymentTerminate");
        }

        @Override public void onBackApprove() {
            events.add("onBackApprove");
        }

        @Override public void onBackDismiss() {
            events.add("onBackDismiss");
        }

        @Override public void onVpaEntered(String vpa, IValidityCheck iValidityCheck) {
            events.add("onVpaEntered:" + vpa);
            vpaCheck = iValidityCheck;
        }

        @Override public void onCommandResponse(String result, String command) {
            events.add("onCommandResponse:" + command + ":" + result);
        }
    };

    @BeforeClass
    public static void startGateway() {
        // Started once per class in BeforeClass and stopped in AfterClass, so all tests in a class
        // share one gateway and its settings.
        gateway = GatewayStandIn.start();
        upiApp = new UpiAppStandIn(gateway.baseUrl());
        pointHostSettingAtGateway();
    }

    /**
     * Points the SDK's host setting at the gateway stand-in.
     */
    protected static void pointHostSettingAtGateway() {
        // Both URL properties get the same base URL.
        System.setProperty(UpiConstant.PAYU_POST_URL, gateway.baseUrl());
        System.setProperty(UpiConstant.PAYU_WEB_SERVICE_URL, gateway.baseUrl());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void resetSdk() {
        // The holder is one instance for the whole process, so without this a config, a callback
        // or a payment name from the previous test would carry into the next.
        UpiSdkHolder holder = UpiSdkHolder.instance;
        holder.upiConfig = null;
        holder.upiCallback = null;
        holder.progressDialogCustomView = null;
        holder.returnUrl = null;
        holder.paymentWrapper = null;
        holder.paymentNames.clear();
        holder.vpaValidityCheck = null;
        // The recreation flag and the intent launch time are static, so they are reset here as
        // well.
        Upi.isRecreating = false;
        PaymentResponseUpiSdkFragment.upiIntentTime = 0;
        // Push is off unless a test turns it on.
        gateway.usePushService(false);
        // setup runs create, start and resume, so the merchant starts out resumed.
        merchantController = Robolectric.buildActivity(FragmentActivity.class).setup();
        merchant = merchantController.get();
    }

    /**
     * Registers an installed app whose activity views upi:// URIs.
     */
    protected void installUpiApp(String packageName) {
        // The activity is named after the package plus ".PayActivity".
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        shadowOf(merchant.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        shadowOf(merchant.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Registers an installed app, such as a payment module's app.
     */
    protected void installApp(String packageName) {
        // The package gets no intent filter, so it counts as installed but never as a UPI handler.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(merchant.getPackageManager()).installPackage(info);
    }

    protected static String postData(String bankcode) {
        // For example, if this is the first numbered call in the class, postData("INTENT") gives
        // "key=K1&txnid=T1&amount=10.00&...&pg=UPI&bankcode=INTENT", and the next call gives T2.
        return "key=K1&txnid=T" + (++txnCount) + "&amount=10.00&productinfo=book&firstname=Asha"
                + "&email=asha@example.com&surl=s&furl=f&hash=H1&pg=UPI&bankcode=" + bankcode;
    }

    protected static UpiConfig config(String bankcode) {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setPayuPostData(postData(bankcode));
        // The merchant key matches the key inside the post data.
        upiConfig.setMerchantKey("K1");
        return upiConfig;
    }

    /**
     * A server on 127.0.0.1 that keeps the body of each request and answers 200 with no body.
     */
    protected static HttpServer captureServer(List<String> bodies) throws IOException {
        return captureServer(bodies, new CopyOnWriteArrayList<>());
    }

    /**
     * The same, keeping also the path and query of each request.
     */
    protected static HttpServer captureServer(List<String> bodies, List<String> uris) throws IOException {
        // Port 0 lets the OS pick a free port; callers read it from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uris.add(exchange.getRequestURI().toString());
            // The body is read in full before the reply, and it is decoded as UTF-8.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Points the host setting at an HTTPS server on 127.0.0.1 for which the web view holds the
     * cookies "session=YWJj==" (a padded value) and "flag" (no '='), runs pressOk, and returns the
     * Cookie header of the paytxn post that follows. The server's certificate, made once by the
     * JDK's keytool, becomes the trust store of the default TLS context.
     */
    protected String paytxnCookieHeader(Runnable pressOk) throws Exception {
        // The trust store property is set only on the first call in the JVM; later calls reuse the
        // same store file.
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            File file = File.createTempFile("paytxn", ".p12");
            // The temp file only reserves a unique path, and it is deleted so that keytool creates
            // a new keystore there.
            file.delete();
            file.deleteOnExit();
            store = file.getPath();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "paytxn",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", store,
                    "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start().waitFor();
            // The same file becomes the default trust store, so the client side accepts the
            // server's certificate.
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        // The server takes its key and certificate from that same store.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random let the TLS context use its defaults.
        tls.init(keys.getKeyManagers(), null, null);

        List<String> cookies = new CopyOnWriteArrayList<>();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // valueOf turns a missing header into the text "null", so an assertion still shows
            // what arrived.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String host = "https://127.0.0.1:" + server.getAddress().getPort();
        // Only the post URL is redirected, and the finally block puts it back.
        System.setProperty(UpiConstant.PAYU_POST_URL, host);
        // The cookies are stored under the server's exact origin, so the web view's cookie store
        // returns them for the paytxn post.
        CookieManager.getInstance().setCookie(host, "session=YWJj==");
        CookieManager.getInstance().setCookie(host, "flag");
        try {
            pressOk.run();
            // The method waits for the first request and returns its Cookie header.
            idleUntil(() -> !cookies.isEmpty());
            return cookies.get(0);
        } finally {
            // Stops the server and restores both URLs even if pressOk or the wait fails.
            server.stop(0);
            pointHostSettingAtGateway();
        }
    }

    /**
     * A merchant's parameter map, with the keys README lists.
     */
    protected static HashMap<String, Object> params(String paymentMode) {
        // The hashes travel as a nested map under "hashes", with the payment hash and the VPA
        // validation hash.
        HashMap<String, Object> hashes = new HashMap<>();
        hashes.put("payment", "H1");
        hashes.put("validate_vpa", "VH1");
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "K1");
        // The "M" prefix keeps these ids apart from the "T" ids of postData, while drawing on the
        // same counter.
        params.put("transaction_id", "M" + (++txnCount));
        params.put("amount", "10.00");
        params.put("product_info", "book");
        params.put("first_name", "Asha");
        params.put("email", "asha@example.com");
        params.put("s_url", "s");
        params.put("f_url", "f");
        params.put("vpa", "asha@okbank");
        params.put("payment_mode", paymentMode);
        params.put("hashes", hashes);
        return params;
    }

    /**
     * Idles the main looper until an event starting with prefix has come, for at most 10 s.
     */
    protected String waitFor(String prefix) {
        // After the wait, event returns the first matching line in order, which is not always the
        // newest.
        idleUntil(() -> event(prefix) != null);
        return event(prefix);
    }

    protected String event(String prefix) {
        // Returns null when no event has the prefix.
        return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null);
    }

    /**
     * Starts the SDK's screen as Android would after makePayment.
     */
    protected PaymentResponseUpiSdkActivity startSdkScreen() {
        // getNextStartedActivity takes the intent off the merchant's queue, so each call consumes
        // one started activity.
        Intent started = shadowOf(merchant).getNextStartedActivity();
        screenController = Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class, started).setup();
        return screenController.get();
    }

    /**
     * Waits for the app chooser of a screen and returns it.
     */
    protected PackageListDialogFragment waitForChooser(FragmentActivity screen) {
        // The wait covers both the fragment tagged "packageList" and its view, because rows can be
        // tapped only once the view exists.
        idleUntil(() -> chooser(screen) != null && chooser(screen).getView() != null);
        return chooser(screen);
    }

    protected static PackageListDialogFragment chooser(FragmentActivity screen) {
        return (PackageListDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("packageList");
    }

    /**
     * The rows of the chooser, laid out.
     */
    protected static RecyclerView chooserList(PackageListDialogFragment chooser) {
        RecyclerView list = chooser.getView().findViewById(R.id.rvUpiApps);
        // Measuring and laying out at 1000 by 1000 pixels makes the RecyclerView bind its rows, so
        // getChildAt can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /**
     * Taps the app at index in the chooser; returns what the screen then started for a result.
     */
    protected static ShadowActivity.IntentForResult tapApp(PackageListDialogFragment chooser, int index, FragmentActivity screen) {
        // getChildAt counts the laid-out children, so index 0 is the top row.
        chooserList(chooser).getChildAt(index).performClick();
        // Returns the next activity that the screen started for a result.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Idles the main looper, polling for about 10 s at most, until the condition holds.
     */
    protected void idleUntil(BooleanSupplier condition) {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once; 500 tries of a 20 ms sleep plus idling come to roughly 10 s.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 500) {
                // The message lists the recorded events to show how far the flow got.
                fail("condition not met in time; events " + events);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into an AssertionError, so the test fails instead of waiting
                // on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Presses a button of the latest alert dialog.
     */
    protected static void pressOnLatestAlert(int button) {
        // The latest dialog must be an AlertDialog, or the cast fails.
        pressOn((AlertDialog) ShadowDialog.getLatestDialog(), button);
    }

    protected static void pressOn(AlertDialog dialog, int button) {
        // Idling first lets the dialog finish showing, and idling after runs the work that the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.PackageListDialogFragment;
import com.payu.upisdk.R;
import com.payu.upisdk.Upi;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;
import com.payu.upisdk.util.UpiConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import standin.GatewayStandIn;
import standin.UpiAppStandIn;

/**
 * A merchant app's part of an INTENT payment, under Robolectric (README's example; not part of
 * the test suite). Prints every callback the merchant receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {

    @Test
    public void payByUpiIntent() throws InterruptedException {
        GatewayStandIn gateway = GatewayStandIn.start();
        // The SDK builds its post and web service URLs from these two properties, so both are set
        // before makePayment.
        System.setProperty(UpiConstant.PAYU_POST_URL, gateway.baseUrl());
        System.setProperty(UpiConstant.PAYU_WEB_SERVICE_URL, gateway.baseUrl());

        // The merchant's screen, and one UPI app installed on the phone.
        FragmentActivity merchant = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ComponentName upiAppActivity = new ComponentName("com.example.upiapp", "com.example.upiapp.Pay");
        // Registering the activity alone is not enough: the filter for ACTION_VIEW, the default
        // category and the upi scheme is what lets an implicit upi intent resolve to it.
        shadowOf(merchant.getPackageManager()).addActivityIfNotPresent(upiAppActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        shadowOf(merchant.getPackageManager()).addIntentFilterForActivity(upiAppActivity, filter);

        HashMap<String, Object> hashes = new HashMap<>();
        hashes.put("payment", "merchant-payment-hash");
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "merchantKey");
        // A time-based transaction id, so each run sends a different one.
        params.put("transaction_id", "txn" + System.currentTimeMillis());
        params.put("amount", "10.00");
        params.put("product_info", "Book");
        params.put("first_name", "Asha");
        params.put("email", "asha@example.com");
        params.put("s_url", "https://merchant.example/success");
        params.put("f_url", "https://merchant.example/failure");
        params.put("payment_mode", "INTENT");
        // hashes is a nested map whose payment entry carries the payment hash that the parser
        // requires.
        params.put("hashes", hashes);

        Upi.getInstance().makePayment(new PayUUPICallback() {
            @Override public void onPaymentSuccess(String payuResponse, String merchantResponse) {
                System.out.println("onPaymentSuccess: " + payuResponse);
            }

            @Override public void onPaymentFailure(String payuResponse, String merchantResponse) {
                System.out.println("onPaymentFailure: " + payuResponse);
            }

            @Override public void onUpiErrorReceived(int errorCode, String errorMessage) {
                System.out.println("onUpiErrorReceived: " + errorCode + " " + errorMessage);
            }

            @Override public void onPaymentTerminate() {
                System.out.println("onPaymentTerminate");
            }
        }, merchant, params);

        // Android starts the SDK's screen; it initiates at the gateway and shows the app chooser.
        Intent started = shadowOf(merchant).getNextStartedActivity();
        // makePayment only asks Android to start the SDK activity, and under Robolectric that
        // request is only recorded, so the example builds the activity from the recorded intent
        // itself.
        ActivityController<PaymentResponseUpiSdkActivity> controller =
                Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class, started).setup();
        PaymentResponseUpiSdkActivity screen = controller.get();
        PackageListDialogFragment chooser = null;
        // Sleeps 20 ms and drains the main looper at most 500 times (about 10 seconds) until the
        // fragment tagged packageList exists and has a view; if it never appears, getView below
        // throws a NullPointerException.
        for (int i = 0; i < 500 && (chooser == null || chooser.getView() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = (PackageListDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("packageList");
        }

        // The customer taps the app; it pays through the gateway and returns its result.
        RecyclerView apps = chooser.getView().findViewById(R.id.rvUpiApps);
        // The list is measured and laid out at 800 by 800 pixels so that its first row exists as a
        // child view that can be clicked.
        apps.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 800, 800);
        apps.getChildAt(0).performClick();
        ShadowActivity.IntentForResult upiIntent = shadowOf(screen).getNextStartedActivityForResult();
        Intent result = new UpiAppStandIn(gateway.baseUrl()).pay(upiIntent.intent);
        shadowOf(screen).receiveResult(upiIntent.intent, Activity.RESULT_OK, result);

        // The SDK verifies at the gateway, reports, and closes its screen.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wait above is capped at 500 rounds of 20 ms and simply ends if the screen never
        // finishes; destroying the controller then runs the screen's teardown before the gateway's
        // port is freed.
        controller.destroy();
        gateway.stop();
    }
}

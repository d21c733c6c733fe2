package com.payu.upisdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.parser.ParserValidator;
import com.payu.upisdk.parser.UpiConfigParser;
import com.payu.upisdk.upiintent.UpiIntentHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Entry point for UPI payments; delegates payments, availability checks and commands
 * to the UPI intent handler.
 */
public class Upi {

    public static String cbVersion;
    public static volatile Upi instance;
    public static boolean isRecreating;

    /**
     * Gets the only instance of the UPI class in the entire application.
     *
     * @return the Upi instance
     */
    public static Upi getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads, and the local copy means the fast path reads the field only once.
        Upi inst = instance;
        if (inst == null) {
            synchronized (Upi.class) {
                // Re-read under the lock, because another thread may have created the instance
                // between the first check and acquiring the lock.
                inst = instance;
                if (inst == null) {
                    instance = inst = new Upi();
                }
            }
        }

        return inst;
    }

    /**
     * Facilitate an UPI payment.
     *
     * @param payuUpiCallback The listener that receives the error or the success callbacks.
     * @param activity        Reference of the calling activity.
     * @param upiconfig       Configuration object that comprises information to make a payment.
     */
     public void makePayment(PayUUPICallback payuUpiCallback, Activity activity,
                            UpiConfig upiconfig) {
        // A new handler is built for every call, so Upi itself carries no per-payment state.
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(activity);
        upiIntentHandler.makePayment(payuUpiCallback, activity, upiconfig);
    }

    /**
     * Starts a seamless payment and returns its fragment.
     *
     * @param context         Reference of the calling context.
     * @param upiSeamlessFlow Configuration object that comprises information to make a payment.
     * @param payUUPICallback The listener that receives the error or the success callbacks.
     */
     public Fragment makeSeamlessPayment(PayUUPICallback payUUPICallback, UpiConfig upiSeamlessFlow, Context context) {
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(context);
        return upiIntentHandler.makeSeamlessPayment(payUUPICallback, upiSeamlessFlow, context);
    }

    /**
     * Facilitate an UPI payment.
     *
     * @param payuUpiCallback The listener that receives the error or the success callbacks.
     * @param activity        Reference of the calling activity.
     * @param payuPaymentParams   Map comprising of mandatory and optional fields.
     */
    public void makePayment(PayUUPICallback payuUpiCallback, Activity activity,
                            HashMap<String, Object> payuPaymentParams) {

        UpiConfigParser upiConfigParser = new UpiConfigParser(payuPaymentParams);
        UpiConfigParser configParser = upiConfigParser.buildUpiConfig();

        // On a parse failure no payment starts; the callback gets code 5001 with the parser's
        // message.
        if (configParser.success) {
            makePayment(payuUpiCallback, activity, configParser.upiConfig);
        } else {
            payuUpiCallback.onUpiErrorReceived(5001,
                    configParser.message);
        }
    }

    /**
     * Starts a seamless payment from a parameter map and returns its fragment.
     *
     * @param context             Reference of the calling context.
     * @param upiSeamlessTxnParams Map comprising of mandatory and optional fields.
     * @param payUUPICallback         The listener that receives the error or the success callbacks.
     */
     public Fragment makeSeamlessPayment(PayUUPICallback payUUPICallback, Activity context,
                                        HashMap<String, Object> upiSeamlessTxnParams) {

        UpiConfigParser upiConfigParser = new UpiConfigParser(upiSeamlessTxnParams);
        UpiConfigParser configParser = upiConfigParser.buildUpiConfig();

        if (configParser.success) {
            // The Activity is passed on as a plain Context to the UpiConfig overload.
            return makeSeamlessPayment(payUUPICallback, configParser.upiConfig, context);
        } else {
            payUUPICallback.onUpiErrorReceived(5001,
                    configParser.message);
        }

        // Null is returned only when parsing failed and the error has already gone to the
        // callback, so callers must check for null.
        return null;
    }

    /**
     * Initiate an Availability check for the concerned PaymentOption.
     *
     * @param activity          Reference of the calling activity.
     * @param paymentOption     To determine which payment method is to be executed.
     * @param payUUpiSdkCallback To receive success or error callbacks.
     * @param paymentOptionHash Hash of the payment option to validate the request.
     */
    public void checkForPaymentAvailability(Activity activity, @NonNull PaymentOption paymentOption,
                                            @NonNull PayUUPICallback payUUpiSdkCallback, String paymentOptionHash,
                                             String merchantKey, String user_credentials) {
        // This overload leaves UpiSdkHolder.instance.upiConfig as it is.
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(activity);
        upiIntentHandler.checkPaymentAvailability(activity, paymentOption, payUUpiSdkCallback, paymentOptionHash, merchantKey, user_credentials);
    }

    /**
     * The shared config is replaced by a new one carrying only the production flag, dropping
     * whatever an earlier payment left there.
     */
    public void checkForPaymentAvailability(Activity activity, @NonNull PaymentOption paymentOption,
                                            @NonNull PayUUPICallback payUUPICallback, String paymentOptionHash,
                                            String merchantKey, String user_credentials, boolean isProduction) {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setProduction(isProduction);
        UpiSdkHolder.instance.upiConfig = upiConfig;
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(activity);
        upiIntentHandler.checkPaymentAvailability(activity, paymentOption, payUUPICallback, paymentOptionHash, merchantKey, user_credentials);
    }

    /**
     * Runs against whatever config UpiSdkHolder.instance.upiConfig currently holds.
     */
    public void getCommandResponse(Activity activity, String postData,
                                    @NonNull PayUUPICallback payUUpiSdkCallback) {
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(activity);
        upiIntentHandler.sendCommand(postData, payUUpiSdkCallback);
    }

    public void getCommandResponse(Activity activity, String postData, boolean isProduction,
                                    @NonNull PayUUPICallback payUUpiSdkCallback) {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setProduction(isProduction);
        UpiSdkHolder.instance.upiConfig = upiConfig;
        UpiIntentHandler upiIntentHandler = new UpiIntentHandler(activity);
        upiIntentHandler.sendCommand(postData, payUUpiSdkCallback);
    }

    /**
     * The validateVPA command's post data. Example: key=K, vpa=a@b and hash=H give
     * key=K&var1=a@b&var2={"validateautopayvpa":"1"}&command=validateVPA&hash=H. No value is
     * URL-encoded.
     */
    public static String validateVpaPostData(String merchantKey, String vpa, String vpaHash) {
        HashMap<String, String> validateAutoPayVpaMap = new HashMap<>();
        validateAutoPayVpaMap.put("validateautopayvpa", "1");
        return "key=" + merchantKey +
                "&var1=" + vpa +
                "&var2=" + new JSONObject(validateAutoPayVpaMap) +
                "&command=validateVPA" +
                "&hash=" + vpaHash;
    }

    public void validateVPA(Activity activity, HashMap<String, Object> payuPaymentParams, @NonNull PayUUPICallback payUUPICallback) {
        ParserValidator parserValidator = ParserValidator.validateVPAParams(payuPaymentParams);
        if(parserValidator.isValid()) {
            // The cast assumes "hashes" holds a String map. String.valueOf turns an absent
            // "validate_vpa" into the text "null" rather than failing.
            String vpaHash = String.valueOf(((HashMap<String, String>) payuPaymentParams.get("hashes")).get("validate_vpa"));
            String merchantKey = String.valueOf(payuPaymentParams.get("key"));
            String vpa = String.valueOf(payuPaymentParams.get("vpa"));
            // Only "true" (any case) yields true; an absent value reads as "null" and gives false.
            boolean isProduction = Boolean.parseBoolean(String.valueOf(payuPaymentParams.get("isProduction")));
            String payuPostData = validateVpaPostData(merchantKey, vpa, vpaHash);
            UpiConfig upiConfig = new UpiConfig();
            upiConfig.setPayuPostData(payuPostData);
            upiConfig.setMerchantKey(merchantKey);
            upiConfig.setProduction(isProduction);
            // The config is stored in the shared holder first, because the getCommandResponse
            // overload used next does not set one.
            UpiSdkHolder.instance.upiConfig = upiConfig;
            getCommandResponse(activity, payuPostData, payUUPICallback);
        } else {
            // The same code, 5001, is used for map parse failures in makePayment.
            payUUPICallback.onUpiErrorReceived(5001, parserValidator.getMessage());
        }
    }
}

/*
 * Builds payment post parameters for the UPI SDK. A builder collects a payment mode and a
 * PaymentParamsUpiSdk, and build() hands both to the PaymentPostParams superclass constructor. The
 * resulting PostData is read through getPaymentPostParams, and toString returns only its result
 * string.
 */
package com.payu.upisdk.generatepostdata;

import android.content.Context;

import com.payu.paymentparamhelper.PaymentPostParams;
import com.payu.paymentparamhelper.PostData;

public class PostDataGenerate extends PaymentPostParams {

    public PostDataGenerate(PostDataBuilder p) {
        super(p.paymentParamsUpiSdk, p.paymentMode);
    }

    public static class PostDataBuilder {

        public PostDataBuilder(Context context) {

        }

        public String paymentMode;

        public PostDataBuilder setPaymentMode(String paymentMode) {
            this.paymentMode = paymentMode;
            return this;
        }

        public PaymentParamsUpiSdk paymentParamsUpiSdk;


        public PostDataBuilder setPaymentParamUpiSdk(PaymentParamsUpiSdk paymentParams) {
            this.paymentParamsUpiSdk = paymentParams;
            return this;
        }

        /**
         * Neither field is checked here, so an unset mode or params object reaches the superclass
         * as null.
         */
        public PostDataGenerate build() {
            return new PostDataGenerate(this);
        }

    }

    @Override
    public String toString() {
        return this.getPaymentPostParams().getResult();

    }

    @Override
    public PostData getPaymentPostParams() {
        return super.getPaymentPostParams();
    }
}

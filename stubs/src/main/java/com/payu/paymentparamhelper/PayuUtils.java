// Stand-in for the maker's payment params library: small value conversions.
package com.payu.paymentparamhelper;

public class PayuUtils {

    /**
     * null for null, else String.valueOf.
     */
    public static String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 0 when the text is not a number.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

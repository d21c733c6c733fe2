// Stand-in for the maker's payment params library: generated post data, or why there is none.
package com.payu.paymentparamhelper;

public class PostData {

    /**
     * "SUCCESS", else "ERROR".
     */
    private String status;
    /**
     * The post data on success, else the error message.
     */
    private String result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

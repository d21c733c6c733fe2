// Stand-in for the maker's socket verification library: receiver of PayUNetworkAsyncTask results.
package com.payu.socketverification.interfaces;

public interface PayuNetworkAsyncTaskInterface {

    /**
     * Called on the main thread with the response body, or null when the request failed.
     */
    void onPayuNetworkAsyncTaskResponse(String result, String requestCode);
}

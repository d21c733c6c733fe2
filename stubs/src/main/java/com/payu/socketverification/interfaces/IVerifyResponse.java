// Stand-in for the maker's socket verification library: receiver of PollingVerify results.
package com.payu.socketverification.interfaces;

public interface IVerifyResponse {

    /**
     * Called on the main thread when polling ends; isFinished is false when it expired first.
     */
    void getVerifyResponse(boolean isFinished, String response);
}

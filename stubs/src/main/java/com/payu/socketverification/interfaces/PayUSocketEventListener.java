// Stand-in for the maker's socket verification library: receiver of SocketHandler events.
package com.payu.socketverification.interfaces;

/**
 * All calls arrive on the main thread.
 */
public interface PayUSocketEventListener {

    /**
     * The transaction's status; response is the push service's whole answer.
     */
    void getSocketResult(String message, String response, String status, boolean isFinal);

    /**
     * 1003 when the push service can't be reached.
     */
    void errorReceived(int errorCode, String message);

    void transactionCancelled();

    void onSocketCreated();
}

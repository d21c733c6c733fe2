// Stand-in for the maker's socket verification library: told when a payment screen is done.
package com.payu.socketverification.interfaces;

public interface FragmentListener {

    void onPaymentFinished();
}

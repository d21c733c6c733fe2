/*
 * Single-method contract that receives a VPA string to verify.
 */
package com.payu.upisdk.upi;

public interface IValidityCheck {
    void verifyVpa(String vpa);
}

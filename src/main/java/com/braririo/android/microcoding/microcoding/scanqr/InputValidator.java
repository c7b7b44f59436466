/*
 * Offers two static input checks: a phone number passes only when it is non-null and exactly 11
 * characters long, and a QR result is always accepted.
 */
package com.braririo.android.microcoding.microcoding.scanqr;

public class InputValidator {
    public static boolean isValidPhoneNumber(String phoneNumber){
        if(phoneNumber!=null && phoneNumber.length()==11){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isAcceptable(String qrResult){
        return true;
    }
}

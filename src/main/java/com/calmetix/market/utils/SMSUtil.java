/*
 * Sends text that may exceed one SMS by splitting it with SmsManager and sending each part as its
 * own message, with no send or delivery reports.
 */
package com.calmetix.market.utils;

import android.telephony.SmsManager;

import java.util.List;

public class SMSUtil {
    private SmsManager smsManager;

    public SMSUtil() {
        smsManager = SmsManager.getDefault();
    }

    public void sendSMS(String phoneNumber,String message){
        List<String> messageArr = smsManager.divideMessage(message);
        for(String msg:messageArr){
            smsManager.sendTextMessage(phoneNumber, null, msg, null,null);
        }
    }


}

/*
 * Receives incoming SMS broadcasts and reassembles the message parts into one sender and body,
 * which it passes to a callback given at construction. Because it has no no-argument constructor,
 * it has to be created and registered in code.
 */
package com.calmetix.market.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

    private   CallBack callBack;

    public SMSReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");// 短信为pdu格式, 长短信分为几段
        String sender = "";
        String smsBody = "";
        // The parts of a long message are joined in the order they arrive, so "abc" and "def"
        // become "abcdef". The sender is overwritten by each part and has every "+" removed, and
        // if there are no parts the callback gets two empty strings.
        for (Object pdu : pdus) {
            byte[] pdusmessage = (byte[]) pdu;
            SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
            sender = sms.getOriginatingAddress();// 短信发件人
            sender = sender.replace("+", "");
            smsBody += sms.getMessageBody();// 短信内容
        }
        callBack.onReceive(sender,smsBody);
    }

    public interface CallBack{
        void onReceive(String sender,String text);
    }
}

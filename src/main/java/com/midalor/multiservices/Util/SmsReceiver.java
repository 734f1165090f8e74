package com.midalor.multiservices.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands an incoming SMS that carries an OTP ("Message: &lt;otp&gt; is your ...") on to the OTP
 * screen as the local "otp" broadcast it listens for; any other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        if (pdus == null) {
            return;
        }
        // A long SMS arrives as several PDUs; their bodies are joined in order before matching.
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            // From API 23 the PDU format carried in the intent is passed along.
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            body.append(sms.getMessageBody());
        }
        String message = body.toString();
        // (?s) lets . cross line breaks, so the phrase may sit anywhere in a multi-line text.
        if (message.matches("(?s).*Message: .+ is your.*")) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", message));
        }
    }
}

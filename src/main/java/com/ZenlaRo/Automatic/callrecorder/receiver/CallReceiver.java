package com.ZenlaRo.Automatic.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ZenlaRo.Automatic.callrecorder.PreferencesUtils;
import com.ZenlaRo.Automatic.callrecorder.database.SQLController;
import com.ZenlaRo.Automatic.callrecorder.service.RecordService;
import com.ZenlaRo.Automatic.callrecorder.utils.Utils;

/**
 * Follows the phone's call broadcasts: an outgoing number or a ringing call gives the number and
 * direction, off-hook starts RecordService when that call may be recorded, idle stops it.
 */
public class CallReceiver extends BroadcastReceiver {
    // A new receiver handles each broadcast, so the call in progress is kept here.
    private static String number;
    private static boolean incoming;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            incoming = false;
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            incoming = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (mayRecord(context)) {
                Intent service = new Intent(context, RecordService.class);
                service.putExtra("number_phone", number);
                service.putExtra("call_type", incoming);
                context.startService(service);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(new Intent(context, RecordService.class));
            number = null;
            incoming = false;
        }
    }

    private boolean mayRecord(Context context) {
        if (!PreferencesUtils.getAllowRecord(context)) return false;
        if (incoming ? !PreferencesUtils.getRecordInCallEnable(context) : !PreferencesUtils.getRecordOutCallEnable(context))
            return false;
        // The exclude list holds numbers as RecordService stores them.
        return number == null || !Utils.isExcludeNumber(Utils.standardlizeString(number),
                new SQLController(context).getExcludeNumberArr());
    }
}

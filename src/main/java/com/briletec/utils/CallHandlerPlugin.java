package com.briletec.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places a call of a non-SIP account through the phone's own dialer.
 */
public class CallHandlerPlugin {

    public interface OnLoadListener {
        void onLoad(CallHandlerPlugin ch);
    }

    private final Context context;
    private PendingIntent intent;
    private String number;

    public CallHandlerPlugin(Context context) {
        this.context = context;
    }

    public void loadFrom(Long accountId, String number, OnLoadListener listener) {
        this.number = number;
        Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent = PendingIntent.getActivity(context, accountId.intValue(), call,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        listener.onLoad(this);
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public String getNextExcludeTelNumber() {
        return number;
    }
}

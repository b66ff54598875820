package org.pjsip.pjsua;

import android.util.Log;

/**
 * Stand-in for the pjsip SIP engine (pjsua), which is native code and not part of this build.
 * It takes a call (account, destination uri), places nothing, and reports at once that the
 * call ended after 0 seconds. It keeps the last call it took, for the host to look at.
 */
public class pjsua {

    private static final String THIS_FILE = "pjsua";

    private static int nextCallId;
    private static int lastAccountId = -1;
    private static String lastDestination;

    public static int call_make_call(int acc_id, String dst_uri, Callback callback) {
        int callId;
        synchronized (pjsua.class) {
            callId = nextCallId++;
            lastAccountId = acc_id;
            lastDestination = dst_uri;
        }
        Log.i(THIS_FILE, "stand-in engine: call " + callId + " from account " + acc_id + " to "
                + dst_uri + " placed nothing and ended");
        callback.on_call_ended(callId, 0);
        return callId;
    }

    public static synchronized int lastAccountId() {
        return lastAccountId;
    }

    public static synchronized String lastDestination() {
        return lastDestination;
    }
}

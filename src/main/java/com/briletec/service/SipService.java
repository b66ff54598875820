package com.briletec.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.briletec.api.ISipService;
import com.briletec.api.SipProfile;
import com.briletec.utils.Log;
import com.lormelia.control.SendUserDetails;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.pjsua;

/**
 * The SIP service: places the dialer's calls through the SIP engine and sends the call report
 * when a call has ended.
 */
public class SipService extends Service {

    private static final String THIS_FILE = "SipService";

    private String ignoreNextOutgoingCall;

    private final ISipService.Stub binder = new ISipService.Stub() {

        @Override
        public void makeCallWithOptions(String callee, int accountId, Bundle options) {
            final SipProfile account = getAccount(accountId);
            if (account == null) {
                Log.e(THIS_FILE, "No account " + accountId + " to call " + callee);
                return;
            }
            String domain = account.reg_uri.startsWith("sip:") ? account.reg_uri.substring(4)
                    : account.reg_uri;
            final String remoteContact = "<sip:" + callee + "@" + domain + ">";
            pjsua.call_make_call(accountId, remoteContact, new Callback() {
                @Override
                public void on_call_ended(int callId, int durationSeconds) {
                    new SendUserDetails(SipService.this, String.valueOf(durationSeconds),
                            SendUserDetails.getLocalIpAddress()).sendDetailsToServer(remoteContact,
                            account.ani);
                }
            });
        }

        @Override
        public void ignoreNextOutgoingCallFor(String number) {
            ignoreNextOutgoingCall = number;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private SipProfile getAccount(long accountId) {
        return SipProfile.getProfileFromDb(this, SipProfile.FIELD_ID + "=?",
                new String[] { String.valueOf(accountId) });
    }
}

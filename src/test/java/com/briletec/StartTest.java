package com.briletec;

import static org.junit.Assert.assertTrue;

import com.briletec.api.SipProfile;
import com.briletec.ui.AccountSettingsActivity;
import com.briletec.ui.SipHome;

import org.junit.Test;

public class StartTest extends HostedCase {

    @Test
    public void theSplashWithNoAccountEndsOnTheLogin() throws Exception {
        assertTrue(host.launch() instanceof AccountSettingsActivity);
        assertTrue(host.screen().contains("<Login>"));
    }

    @Test
    public void theSplashWithAnAccountEndsOnHome() throws Exception {
        SipProfile account = new SipProfile();
        account.username = "alice";
        account.reg_uri = "sip:127.0.0.1";
        host.app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());

        assertTrue(host.launch() instanceof SipHome);
    }
}

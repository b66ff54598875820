package com.briletec;

import com.briletec.host.Host;
import com.briletec.ui.SipHome;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs Pronto on the host, with the operator's stand-in servers, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedCase {

    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.server.stop();
    }

    /** Launches Pronto and logs in as the operator's user alice; returns the home screen. */
    protected SipHome login() throws Exception {
        host.launch();
        host.command("type user_username alice");
        host.command("type user_password secret");
        host.command("type user_ani 15550001");
        host.command("click Login");
        return (SipHome) host.top();
    }
}

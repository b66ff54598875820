package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briletec.ui.SipHome;

import org.junit.Test;

public class HomeTest extends HostedCase {

    @Test
    public void afterTheLoginHomeShowsTheNamedDialerAndTheEightItemMenu() throws Exception {
        SipHome home = login();

        assertEquals(1, home.mViewPager.getCurrentItem());
        assertTrue(host.screen(), host.screen().startsWith("== SipHome ==\nPronto Talk\nalice\n"));
        host.command("page 2");
        assertEquals("== SipHome ==\nAccount\nIVR\nHelp\nInbox\nFAQ\nFeedback\nPrivacy\nExit\n",
                host.screen());
    }
}

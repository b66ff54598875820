package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.briletec.api.SipProfile;
import com.briletec.ui.ProntoApplication;
import com.briletec.ui.SipHome;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.Utils;

import org.junit.Test;
import org.pjsip.pjsua.pjsua;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CallTest extends HostedCase {

    @Test
    public void aCallReachesTheEngineAndItsReportReachesTheOperator() throws Exception {
        login();
        host.command("click button5");
        host.command("click button5");
        host.command("click button0");
        host.command("click dialButton");

        SipProfile account = SipProfile.getProfileFromDb(host.app, null, null);
        assertEquals("<sip:550@127.0.0.1>", pjsua.lastDestination());
        assertEquals(account.id, pjsua.lastAccountId());
        assertEquals("550", ProntoSharedPreference.getInstance().getLatestNumberCalled());
        assertTrue(host.await(() -> !host.server.callReports().isEmpty()));
        String report = host.server.callReports().get(0);
        assertTrue(report, report.startsWith("alice&opcode=102815550001550&pid=7&duration=0&did=device-1"));
        String before = "sip:127.0.0.1" + Utils.APP_VERSION_INTERNAL;
        String mediaIp = report.substring(report.indexOf(before) + before.length());
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        assertTrue(report, addresses.isEmpty() ? mediaIp.equals("NOT_FOUND") : addresses.contains(mediaIp));
    }

    @Test
    public void theDialerKeys() throws Exception {
        SipHome home = login();
        ProntoSharedPreference.getInstance().setLatestNumberCalled("4420");
        host.command("click button1");
        host.command("click button2");
        host.command("click deleteButton");
        host.command("longclick button0");
        assertEquals("1+", home.mDialpadFragment.digitsEditText.getText().toString());
        host.command("longclick deleteButton");
        assertEquals("", home.mDialpadFragment.digitsEditText.getText().toString());
        host.command("click dialButton");
        assertEquals("4420", home.mDialpadFragment.digitsEditText.getText().toString());
    }

    @Test
    public void theDialerShowsTheBalanceFromTheOperator() throws Exception {
        login();

        assertTrue(host.screen(), host.screen().contains("\nUSD 12.50\n"));
    }

    @Test
    public void aFailedBalanceIsAskedAgainLaterAndNotOnceTheDialerIsLeft() throws Exception {
        SipHome home = login();
        ProntoSharedPreference.getInstance().setBalanceUrl(host.server.baseUrl() + "/nowhere");
        final AtomicInteger asked = new AtomicInteger();
        ProntoApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/nowhere")) {
                asked.incrementAndGet();
            }
        });
        host.command("page 2");
        host.command("click Inbox");
        host.command("back");

        assertEquals(1, asked.get());
        assertEquals("----", ((TextView) home.findViewById(R.id.user_balance_status)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.await(() -> asked.get() == 2));
        host.command("click Inbox");
        int left = asked.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        host.settle();
        assertEquals(left, asked.get());
    }
}

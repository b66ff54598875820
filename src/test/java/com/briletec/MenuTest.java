package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.briletec.ui.AccountSettingsActivity;
import com.briletec.ui.BroadcastMessageActivity;
import com.briletec.ui.SipHome;
import com.lormelia.control.ProntoMenuListAdapter;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MenuTest extends HostedCase {

    private SipHome openMenu() throws Exception {
        SipHome home = login();
        host.command("page 2");
        return home;
    }

    @Test
    public void accountOpensTheFilledLoginToUpdate() throws Exception {
        openMenu();
        host.command("click Account");

        assertTrue(host.top() instanceof AccountSettingsActivity);
        assertTrue(host.screen(), host.screen().contains("[user_username: alice]\n[user_password: secret]"));
        assertTrue(host.screen().contains("<Update>"));
    }

    @Test
    public void ivrPutsTheIvrNumberIntoTheDialer() throws Exception {
        SipHome home = openMenu();
        host.command("click IVR");

        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals("18005550100", home.mDialpadFragment.digitsEditText.getText().toString());
    }

    @Test
    public void helpFaqAndPrivacyOpenTheirPages() throws Exception {
        openMenu();
        host.command("click Help");
        host.command("click FAQ");
        host.command("click Privacy");

        String[] urls = { Utils.URL_HELP, Utils.URL_FAQ, Utils.URL_PRIVACY_POLICY };
        assertEquals(3, host.opened.size());
        for (int i = 0; i < urls.length; i++) {
            assertEquals(Intent.ACTION_VIEW, host.opened.get(i).getAction());
            assertEquals(urls[i], host.opened.get(i).getDataString());
        }
    }

    @Test
    public void inboxOpensTheInboxAndClearsTheNewMessageBadge() throws Exception {
        ProntoSharedPreference.getInstance().setNewMessageAvailStatus(true);
        openMenu();
        assertTrue(host.screen(), host.screen().contains("Inbox\n!\n"));
        host.command("click Inbox");

        assertTrue(host.top() instanceof BroadcastMessageActivity);
        assertFalse(ProntoSharedPreference.getInstance().isNewMessageAvail());
        host.command("back");
        assertFalse(host.screen().contains("!"));
    }

    @Test
    public void feedbackShowsTheAddressAndCopyPutsItOnTheClipboard() throws Exception {
        openMenu();
        host.command("click Feedback");
        assertTrue(host.screen(), host.screen().contains("feedback@vendor.example\n<Copy>"));
        host.command("click Copy");

        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@vendor.example", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertFalse(host.screen().contains("<Copy>"));
    }

    @Test
    public void exitClosesPronto() throws Exception {
        openMenu();
        host.command("click Exit");

        assertEquals(null, host.top());
    }

    @Test
    @Config(qualifiers = "land")
    public void theLandscapeMenuIsAList() throws Exception {
        openMenu();

        View menu = host.find("pronto_menu", 1);
        assertTrue(((AbsListView) menu).getAdapter() instanceof ProntoMenuListAdapter);
        assertTrue(host.screen(), host.screen().contains("Account\nIVR\nHelp\nInbox\n"));
    }
}

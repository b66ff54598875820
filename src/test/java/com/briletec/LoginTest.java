package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.briletec.api.SipProfile;
import com.briletec.ui.SipHome;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.ProntoUserSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LoginTest extends HostedCase {

    @Test
    public void theLoginStoresTheOperatorsAccountAndOpensTheDialer() throws Exception {
        SipHome home = login();

        SipProfile account = SipProfile.getProfileFromDb(host.app, null, null);
        assertEquals("alice", account.username);
        assertEquals("secret", account.data);
        assertEquals("15550001", account.ani);
        assertEquals("1028", account.operator_code);
        assertEquals("sip:127.0.0.1", account.reg_uri);
        assertEquals("sip:127.0.0.1", account.proxies[0]);
        assertEquals("Pronto<sip:alice@127.0.0.1>", account.acc_id);
        assertEquals("Pronto Talk", account.getDialer_name());
        assertEquals("18005550100", account.ivr);
        assertEquals(2, account.key_1);
        assertEquals("2", account.extra_u1);
        assertEquals("ad-unit-test", account.extra_u2);
        assertEquals(host.server.baseUrl() + "/messages", account.murl);
        ProntoSharedPreference preferences = ProntoSharedPreference.getInstance();
        assertEquals(host.server.baseUrl() + "/balance/alice/secret", preferences.getBalanceUrl());
        assertEquals(host.server.baseUrl() + "/info", preferences.getInfourl());
        assertEquals("7", preferences.getPid());
        assertEquals("alice", preferences.getUsername());
        assertEquals(1, home.mViewPager.getCurrentItem());
        assertFalse(preferences.isGoToDialer());
    }

    @Test
    public void anUnknownOperatorCodeStoresNoAccount() throws Exception {
        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.user_opcode)).setText("9999");
        host.command("type user_username alice");
        host.command("type user_password secret");
        host.command("click Login");

        assertEquals("Operator Code is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(SipProfile.getProfileFromDb(host.app, null, null));
        assertSame(login, host.top());
    }

    @Test
    public void anEmptyUsernameIsRefusedBeforeAnythingIsSent() throws Exception {
        host.launch();
        host.command("type user_password secret");
        host.command("click Login");

        assertEquals("Username required", ((EditText) host.find("user_username", 1)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLegacyAccountFillsTheFormAndItsDatabaseIsDeleted() throws Exception {
        File legacy = host.app.getDatabasePath("com.prontodialer.db");
        legacy.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY, username TEXT, data TEXT,"
                + " operator_code TEXT, ani TEXT)");
        db.execSQL("INSERT INTO accounts (username, data, operator_code, ani)"
                + " VALUES ('bob', 'hunter2', '1028', '15550002')");
        db.close();

        host.launch();

        String screen = host.screen();
        assertTrue(screen, screen.contains("[user_username: bob]\n[user_password: hunter2]\n"
                + "[user_ani: 15550002]\n<Update>"));
        assertFalse(legacy.exists());
    }

    @Test
    public void theSettingsRulesForUrlsAndNumbers() {
        ProntoUserSettings settings = new ProntoUserSettings();
        settings.setUsername("alice");
        settings.setPassword("secret");

        assertEquals(0, settings.parseXML("<r><error>false</error><code>1028</code><opset>"
                + "<burl>http://b/$LOGIN$/$PASSWORD$?a=1&b=2</burl><curl>http://c/$LOGIN$?p=$PASSWORD$&amp;t=1</curl>"
                + "<k> </k><cmp>x</cmp><mul>3</mul></opset></r>"));
        assertEquals("http://b/alice/secret?a=1&b=2", settings.getBurl());
        assertEquals("http://c/alice?p=secret&t=1", settings.getCurl());
        assertEquals(0, settings.getK());
        assertEquals(1, settings.getCmp());
        assertEquals(3, settings.getMul());
        assertEquals(-1, new ProntoUserSettings().parseXML("<r><error>true</error></r>"));
    }
}
